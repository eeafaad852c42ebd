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
 * Building types, each labelled by a string resource.
 * <p>
 * {@code buUndefined} is not selectable; {@link #toSelectionModel()} falls back to the first
 * selectable entry for it.
 */
public enum BuildingType implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	buUndefined( 0 ),
	/**
	 * Detached house.
	 */
	buDetachedHouse( StringIds.buildingTypeDetachedHouse ),
	/**
	 * Duplex house.
	 */
	buDuplex( StringIds.buildingTypeDuplex ),
	/**
	 * Apartment house.
	 */
	buApartmentHouse( StringIds.buildingTypeApartmentHouse ),
	/**
	 * Hotel.
	 */
	buHotel( StringIds.buildingTypeHotel ),
	/**
	 * Trade.
	 */
	buTrade( StringIds.buildingTypeTrade ),
	/**
	 * Administration building.
	 */
	buAdministrationBuilding( StringIds.buildingTypeAdministration ),
	/**
	 * Kindergarden.
	 */
	buKindergarden( StringIds.buildingTypeKindergarden ),
	/**
	 * School.
	 */
	buSchool( StringIds.buildingTypeSchool ),
	/**
	 * Gym.
	 */
	buGym( StringIds.buildingTypeGym ),
	/**
	 * Swimming baths.
	 */
	buSwimmingBaths( StringIds.buildingTypeSwimmingBaths ),
	/**
	 * Hospital.
	 */
	buHospital( StringIds.buildingTypeHospital ),
	/**
	 * Other building type.
	 */
	buOther( StringIds.buildingTypeOther ),
	/**
	 * Constant order fixes the ordinals that getCode returns, so inserting or moving a constant
	 * changes every stored code after it. buUndefined holds ordinal 0.
	 */
	;

	/**
	 * The string-resource id shown to the user for this entry.
	 */
	private final int labelResId;

	/**
	 * buUndefined passes 0, which Android never assigns to a resource, so it has no label of its
	 * own.
	 */
	BuildingType(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The building types offered for selection.
	 * <p>
	 * Excludes {@link #buUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final BuildingType[] selectableValues() {
		// Array order sets the selection-model indices and the positions fromCode reads. These run
		// one below the ordinals: buDetachedHouse is position 0 here but has code 1.
		return EnumUtil.copyArray( new BuildingType[] {
			buDetachedHouse,
			buDuplex,
			buApartmentHouse,
			buHotel,
			buTrade,
			buAdministrationBuilding,
			buKindergarden,
			buSchool,
			buGym,
			buSwimmingBaths,
			buHospital,
			buOther,
		} );
	}

	/**
	 * Returns the ordinal as the code of this building type.
	 */
	@Override
	public final int getCode() {
		return ordinal();
	}

	/**
	 * @return the selectable building type at the given position, or {@link #buUndefined}
	 */
	public static final BuildingType fromCode( final int code ) {
		// The code is read as a position in the selectable list, not as an ordinal. A negative or
		// too-large code yields buUndefined.
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, buUndefined );
	}

	/**
	 * @return the building type for the given code, looked up among all constants
	 */
	public static final BuildingType fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( BuildingType.values(), index );
	}

	/**
	 * Resolve this building type's user-facing label from the resource ID assigned to it.
	 */
	public final String getLabel( final Context context ) {
		return StringUtils.getString( context, labelResId );
	}

	/**
	 * Create the selection model listing the labels of all selectable building types.
	 *
	 * @return a {@link ParamValue} positioned at this entry, or at the first one if this entry is
	 * not selectable
	 */
	public final ParamValue toSelectionModel() {
		final BuildingType[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// buUndefined is absent from options, so its index is negative and the model falls back to
		// buDetachedHouse.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Label ids are added in options order, so model index i names options[i].
		for( final BuildingType option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
