package app.heating.options;

import android.content.Context;

import app.core.ArrayUtils;
import app.core.EnumUtil;
import app.core.StringUtils;
import app.format.ParamValue;
import app.format.field.ValueRange;
import app.model.CodedEnum;
import app.resources.ids.StringIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Availability option: undefined, available, not available. Shares its labels with
 * {@link OptionAvailability}.
 */
public enum ProductAvailability implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	ihUndefined( 0 ),
	ihAvailable( StringIds.optionAvailable ),
	ihNotAvailable( StringIds.optionNotAvailable ),
	/**
	 * Ordinals are the getCode codes: ihUndefined 0, ihAvailable 1, ihNotAvailable 2. Reordering
	 * changes stored codes.
	 */
	;

	/**
	 * User-facing dropdown label id.
	 */
	protected final int labelResId;

	/**
	 * ihUndefined passes 0, which Android never gives a resource. The other ids equal
	 * OptionAvailability's, so a label alone cannot tell the two enums apart.
	 */
	ProductAvailability(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The values offered for selection.
	 * <p>
	 * Excludes {@link #ihUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final ProductAvailability[] selectableValues() {
		// fromCode(0) gives ihAvailable, whose code is 1; fromCode(2) is past the end and gives
		// ihUndefined.
		return EnumUtil.copyArray( new ProductAvailability[] {
			ihAvailable,
			ihNotAvailable,
		} );
	}

	/**
	 * Returns the ordinal as the code of this value.
	 */
	@Override
	public final int getCode() {
		return ordinal();
	}

	/**
	 * @return the selectable value at the given position, or {@link #ihUndefined}
	 */
	public static final ProductAvailability fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, ihUndefined );
	}

	/**
	 * @return the value for the given code, looked up among all constants
	 */
	public static final ProductAvailability fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( ProductAvailability.values(), index );
	}

	/**
	 * Resolve this value's user-facing label from the resource ID assigned to it.
	 */
	public final String getLabel( final Context context ) {
		return StringUtils.getString( context, labelResId );
	}

	/**
	 * Create the selection model listing the labels of all selectable values.
	 *
	 * @return a {@link ParamValue} positioned at this entry, or at the first one if this entry is
	 * not selectable
	 */
	public final ParamValue toSelectionModel() {
		final ProductAvailability[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// ihUndefined is absent, so an unset value preselects ihAvailable.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Labels follow options order, so index 0 is available and index 1 is not available.
		for( final ProductAvailability option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
