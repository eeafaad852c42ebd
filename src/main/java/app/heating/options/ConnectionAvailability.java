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
 * Connection-availability option: undefined, available, not available.
 */
public enum ConnectionAvailability implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	pscUndefined( 0 ),
	pscAvailable( StringIds.connectionAvailable ),
	pscNotAvailable( StringIds.connectionNotAvailable ),
	/**
	 * Ordinals are the getCode codes: pscUndefined 0, pscAvailable 1, pscNotAvailable 2.
	 * Reordering changes stored codes.
	 */
	;

	/**
	 * User-facing dropdown label id.
	 */
	protected final int labelResId;

	/**
	 * pscUndefined passes 0, an id Android never gives a resource, so it has no label.
	 */
	ConnectionAvailability(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The values offered for selection.
	 * <p>
	 * Excludes {@link #pscUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final ConnectionAvailability[] selectableValues() {
		// Position here is the selection index and the fromCode position. fromCode(1) gives
		// pscNotAvailable, whose code is 2; fromCode(2) gives pscUndefined.
		return EnumUtil.copyArray( new ConnectionAvailability[] {
			pscAvailable,
			pscNotAvailable,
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
	 * @return the selectable value at the given position, or {@link #pscUndefined}
	 */
	public static final ConnectionAvailability fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, pscUndefined );
	}

	/**
	 * @return the value for the given code, looked up among all constants
	 */
	public static final ConnectionAvailability fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( ConnectionAvailability.values(), index );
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
		final ConnectionAvailability[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// pscUndefined is absent, so an unset value preselects pscAvailable.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Label ids follow options order, keeping each model index paired with its label.
		for( final ConnectionAvailability option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
