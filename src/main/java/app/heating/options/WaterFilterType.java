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
 * Water-filter types, each labelled by a string resource.
 */
public enum WaterFilterType implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	iwfUndefined( 0 ),
	iwfNone( StringIds.waterFilterNone ),
	iwfSyrDrufi( StringIds.waterFilterDrufi ),
	iwfSyrDrufiMax( StringIds.waterFilterDrufiMax ),
	iwfSyrDuo( StringIds.waterFilterDuo ),
	iwfSyrFlange( StringIds.waterFilterFlange ),
	iwfSyrProClean( StringIds.waterFilterProClean ),
	iwfSyrProtect( StringIds.waterFilterProtect ),
	iwfExternalBrand( StringIds.waterFilterExternalBrand ),
	/**
	 * Ordinals here are the getCode codes, iwfNone 1 through iwfExternalBrand 8, so reordering
	 * changes stored codes.
	 */
	;

	/**
	 * The string-resource id shown to the user for this entry.
	 */
	private final int labelResId;

	/**
	 * iwfUndefined passes 0, which Android never uses as a resource id, so it has no label.
	 */
	WaterFilterType(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The water-filter types offered for selection.
	 * <p>
	 * Excludes {@link #iwfUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final WaterFilterType[] selectableValues() {
		// iwfNone is a selectable entry, distinct from the placeholder iwfUndefined. Position here
		// is the selection index and the fromCode position: iwfNone is 0 here but has code 1.
		return EnumUtil.copyArray( new WaterFilterType[] {
			iwfNone,
			iwfSyrDrufi,
			iwfSyrDrufiMax,
			iwfSyrDuo,
			iwfSyrFlange,
			iwfSyrProClean,
			iwfSyrProtect,
			iwfExternalBrand,
		} );
	}

	/**
	 * Returns the ordinal as the code of this water filter.
	 */
	@Override
	public final int getCode() {
		return ordinal();
	}

	/**
	 * @return the selectable water filter at the given position, or {@link #iwfUndefined}
	 */
	public static final WaterFilterType fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, iwfUndefined );
	}

	/**
	 * @return the water filter for the given code, looked up among all constants
	 */
	public static final WaterFilterType fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( WaterFilterType.values(), index );
	}

	/**
	 * Resolve this water filter's user-facing label from the resource ID assigned to it.
	 */
	public final String getLabel( final Context context ) {
		return StringUtils.getString( context, labelResId );
	}

	/**
	 * Create the selection model listing the labels of all selectable water filters.
	 *
	 * @return a {@link ParamValue} positioned at this entry, or at the first one if this entry is
	 * not selectable
	 */
	public final ParamValue toSelectionModel() {
		final WaterFilterType[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// iwfUndefined is absent, so its model preselects iwfNone.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Label ids follow options order, so index i labels options[i].
		for( final WaterFilterType option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
