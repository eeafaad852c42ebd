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
 * Availability option: undefined, available, not available.
 */
public enum OptionAvailability implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	icUndefined( 0 ),
	icAvailable( StringIds.optionAvailable ),
	icNotAvailable( StringIds.optionNotAvailable ),
	/**
	 * Ordinals are the getCode codes: icUndefined 0, icAvailable 1, icNotAvailable 2. Reordering
	 * changes stored codes.
	 */
	;

	/**
	 * User-facing dropdown label id.
	 */
	protected final int labelResId;

	/**
	 * icUndefined passes 0, which Android never assigns to a resource, so it has no label.
	 */
	OptionAvailability(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The values offered for selection.
	 * <p>
	 * Excludes {@link #icUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final OptionAvailability[] selectableValues() {
		// Position here is the selection index and the fromCode position. fromCode(0) gives
		// icAvailable, whose code is 1; fromCode(2) gives icUndefined.
		return EnumUtil.copyArray( new OptionAvailability[] {
			icAvailable,
			icNotAvailable,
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
	 * @return the selectable value at the given position, or {@link #icUndefined}
	 */
	public static final OptionAvailability fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, icUndefined );
	}

	/**
	 * @return the value for the given code, looked up among all constants
	 */
	public static final OptionAvailability fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( OptionAvailability.values(), index );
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
		final OptionAvailability[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// icUndefined is absent, so an unset value preselects icAvailable.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Labels follow options order, so index 0 is available and index 1 is not available.
		for( final OptionAvailability option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
