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
 * Vacation modes, each labelled by a string resource.
 */
public enum VacationMode implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	bvUndefined( 0 ),
	bvNone( StringIds.vacationModeNone ),
	bvNight( StringIds.vacationModeNight ),
	bvNiWeekend( StringIds.vacationModeNightWeekend ),
	bvNiWeHoliday( StringIds.vacationModeNightWeekendHoliday ),
	bvVacation( StringIds.vacationModeVacation ),
	/**
	 * Ordinals from this order are the codes that getCode returns: bvUndefined is 0, bvNone 1,
	 * bvVacation 5.
	 */
	;

	/**
	 * The string-resource id shown to the user for this entry.
	 */
	private final int labelResId;

	/**
	 * bvUndefined passes 0, which Android never assigns to a resource, so it has no label.
	 */
	VacationMode(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The vacation modes offered for selection.
	 * <p>
	 * Excludes {@link #bvUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final VacationMode[] selectableValues() {
		// This order gives the selection index and the fromCode position, each one less than the
		// ordinal: bvNone is 0 here but has code 1.
		return EnumUtil.copyArray( new VacationMode[] {
			bvNone,
			bvNight,
			bvNiWeekend,
			bvNiWeHoliday,
			bvVacation,
		} );
	}

	/**
	 * Returns the ordinal as the code of this vacation mode.
	 */
	@Override
	public final int getCode() {
		return ordinal();
	}

	/**
	 * @return the selectable vacation mode at the given position, or {@link #bvUndefined}
	 */
	public static final VacationMode fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, bvUndefined );
	}

	/**
	 * @return the vacation mode for the given code, looked up among all constants
	 */
	public static final VacationMode fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( VacationMode.values(), index );
	}

	/**
	 * Resolve this vacation mode's user-facing label from the resource ID assigned to it.
	 */
	public final String getLabel( final Context context ) {
		return StringUtils.getString( context, labelResId );
	}

	/**
	 * Create the selection model listing the labels of all selectable vacation modes.
	 *
	 * @return a {@link ParamValue} positioned at this entry, or at the first one if this entry is
	 * not selectable
	 */
	public final ParamValue toSelectionModel() {
		final VacationMode[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// bvUndefined is absent from options, so its model preselects bvNone.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Label ids follow options order, so the model index and its label stay paired.
		for( final VacationMode option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
