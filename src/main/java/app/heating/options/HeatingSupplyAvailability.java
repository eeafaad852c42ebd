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
 * Heating-supply-availability option: undefined, available, not available. Shares its labels with
 * {@link ConnectionAvailability}.
 */
public enum HeatingSupplyAvailability implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	pshUndefined( 0 ),
	pshAvailable( StringIds.connectionAvailable ),
	pshNotAvailable( StringIds.connectionNotAvailable ),
	/**
	 * Ordinals are the getCode codes: pshUndefined 0, pshAvailable 1, pshNotAvailable 2.
	 * Reordering changes stored codes.
	 */
	;

	/**
	 * User-facing dropdown label id.
	 */
	protected final int labelResId;

	/**
	 * pshUndefined passes 0, never a resource id on Android. The other ids match
	 * ConnectionAvailability's, so labels alone do not show which enum a value came from.
	 */
	HeatingSupplyAvailability(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The values offered for selection.
	 * <p>
	 * Excludes {@link #pshUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final HeatingSupplyAvailability[] selectableValues() {
		// fromCode(0) gives pshAvailable, whose code is 1. Any code outside 0..1 gives
		// pshUndefined.
		return EnumUtil.copyArray( new HeatingSupplyAvailability[] {
			pshAvailable,
			pshNotAvailable,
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
	 * @return the selectable value at the given position, or {@link #pshUndefined}
	 */
	public static final HeatingSupplyAvailability fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, pshUndefined );
	}

	/**
	 * @return the value for the given code, looked up among all constants
	 */
	public static final HeatingSupplyAvailability fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( HeatingSupplyAvailability.values(), index );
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
		final HeatingSupplyAvailability[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// pshUndefined is absent, so an unset value preselects pshAvailable.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Label ids follow options order, so index i labels options[i].
		for( final HeatingSupplyAvailability option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
