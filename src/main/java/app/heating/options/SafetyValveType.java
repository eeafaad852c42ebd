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
 * Safety-valve types: yes, no, pressure/temperature valve, safety valve, thermal safety.
 */
public enum SafetyValveType implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	sdssUndefined( 0 ),
	sdssYes( StringIds.safetyValveYes ),
	sdssNo( StringIds.safetyValveNo ),
	sdssPtValve( StringIds.safetyValvePtValve ),
	sdssSafetyValve( StringIds.safetyValveSafetyValve ),
	sdssThermalSafety( StringIds.safetyValveThermalSafety ),
	/**
	 * Ordinals are the getCode codes, sdssYes 1 through sdssThermalSafety 5. Moving a constant
	 * changes stored codes.
	 */
	;

	/**
	 * User-facing dropdown label id.
	 */
	protected final int labelResId;

	/**
	 * sdssUndefined passes 0, which Android never gives a resource, so it has no label.
	 */
	SafetyValveType(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The values offered for selection.
	 * <p>
	 * Excludes {@link #sdssUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final SafetyValveType[] selectableValues() {
		// Position here is the selection index and the fromCode position, one below the ordinal:
		// sdssPtValve is 2 here but has code 3.
		return EnumUtil.copyArray( new SafetyValveType[] {
			sdssYes,
			sdssNo,
			sdssPtValve,
			sdssSafetyValve,
			sdssThermalSafety,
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
	 * @return the selectable value at the given position, or {@link #sdssUndefined}
	 */
	public static final SafetyValveType fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, sdssUndefined );
	}

	/**
	 * @return the value for the given code, looked up among all constants
	 */
	public static final SafetyValveType fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( SafetyValveType.values(), index );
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
		final SafetyValveType[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// sdssUndefined is absent, so an unset value preselects sdssYes.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Label ids follow options order, so index i labels options[i].
		for( final SafetyValveType option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
