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
 * Delivery-availability option: undefined, available, not available.
 */
public enum DeliveryAvailability implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	sdelUndefined( 0 ),
	sdelAvailable( StringIds.deliveryAvailable ),
	sdelNotAvailable( StringIds.deliveryNotAvailable ),
	/**
	 * Ordinals are the getCode codes: sdelUndefined 0, sdelAvailable 1, sdelNotAvailable 2.
	 * Reordering changes stored codes.
	 */
	;

	/**
	 * User-facing dropdown label id.
	 */
	protected final int labelResId;

	/**
	 * sdelUndefined passes 0, which Android never assigns to a resource, so it has no label.
	 */
	DeliveryAvailability(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The values offered for selection.
	 * <p>
	 * Excludes {@link #sdelUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final DeliveryAvailability[] selectableValues() {
		// Position here is the selection index and the fromCode position. fromCode(0) gives
		// sdelAvailable, whose code is 1; fromCode(2) gives sdelUndefined.
		return EnumUtil.copyArray( new DeliveryAvailability[] {
			sdelAvailable,
			sdelNotAvailable,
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
	 * @return the selectable value at the given position, or {@link #sdelUndefined}
	 */
	public static final DeliveryAvailability fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, sdelUndefined );
	}

	/**
	 * @return the value for the given code, looked up among all constants
	 */
	public static final DeliveryAvailability fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( DeliveryAvailability.values(), index );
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
		final DeliveryAvailability[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// sdelUndefined is absent, so an unset value preselects sdelAvailable.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Label ids follow options order, keeping each model index paired with its label.
		for( final DeliveryAvailability option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
