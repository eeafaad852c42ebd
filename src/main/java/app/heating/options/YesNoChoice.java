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
 * Yes/no choice.
 */
public enum YesNoChoice implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	sdfpUndefined( 0 ),
	sdfpYes( StringIds.yesNoChoiceYes ),
	sdfpNo( StringIds.yesNoChoiceNo ),
	/**
	 * Ordinals are the getCode codes: sdfpUndefined 0, sdfpYes 1, sdfpNo 2.
	 */
	;

	/**
	 * User-facing dropdown label id.
	 */
	protected final int labelResId;

	/**
	 * sdfpUndefined passes 0, an id Android never gives a resource, so it has no label.
	 */
	YesNoChoice(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The values offered for selection.
	 * <p>
	 * Excludes {@link #sdfpUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final YesNoChoice[] selectableValues() {
		// fromCode(0) gives sdfpYes, whose code is 1. fromCode(1) gives sdfpNo, and any other code
		// gives sdfpUndefined.
		return EnumUtil.copyArray( new YesNoChoice[] {
			sdfpYes,
			sdfpNo,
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
	 * @return the selectable value at the given position, or {@link #sdfpUndefined}
	 */
	public static final YesNoChoice fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, sdfpUndefined );
	}

	/**
	 * @return the value for the given code, looked up among all constants
	 */
	public static final YesNoChoice fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( YesNoChoice.values(), index );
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
		final YesNoChoice[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// sdfpUndefined is absent, so an unset value shows as yes in the model.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Labels follow options order, with yes at index 0 and no at index 1.
		for( final YesNoChoice option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
