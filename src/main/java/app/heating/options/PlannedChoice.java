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
 * Planned/yes/no choice.
 */
public enum PlannedChoice implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	sdelsUndefined( 0 ),
	sdelsPlanned( StringIds.plannedChoicePlanned ),
	sdelsYes( StringIds.plannedChoiceYes ),
	sdelsNo( StringIds.plannedChoiceNo ),
	/**
	 * Ordinals are the getCode codes: sdelsUndefined 0, sdelsPlanned 1, sdelsYes 2, sdelsNo 3.
	 */
	;

	/**
	 * User-facing dropdown label id.
	 */
	protected final int labelResId;

	/**
	 * sdelsUndefined passes 0, which Android never assigns to a resource, so it has no label.
	 */
	PlannedChoice(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The values offered for selection.
	 * <p>
	 * Excludes {@link #sdelsUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final PlannedChoice[] selectableValues() {
		// Position here is the selection index and the fromCode position. sdelsYes is 1 here but
		// has code 2; fromCode(3) gives sdelsUndefined.
		return EnumUtil.copyArray( new PlannedChoice[] {
			sdelsPlanned,
			sdelsYes,
			sdelsNo,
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
	 * @return the selectable value at the given position, or {@link #sdelsUndefined}
	 */
	public static final PlannedChoice fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, sdelsUndefined );
	}

	/**
	 * @return the value for the given code, looked up among all constants
	 */
	public static final PlannedChoice fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( PlannedChoice.values(), index );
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
		final PlannedChoice[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// sdelsUndefined is absent, so an unset value preselects sdelsPlanned rather than yes or
		// no.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Labels follow options order: planned, yes, no.
		for( final PlannedChoice option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
