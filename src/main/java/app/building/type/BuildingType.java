/*
 * Lists building types, each holding a string resource id for its label, and converts types to and
 * from picker positions. oUndefined is left out of the selectable types, so a picker position is
 * one less than getCode's ordinal: position 0 is oFamilyHouse, while oFamilyHouse.getCode() is 1.
 */
package app.building.type;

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

public enum BuildingType implements CodedEnum
{
    oUndefined(0),

    oFamilyHouse(StringIds.family_house),
    oApartmentHouse(StringIds.apartment_house),
    oHospital(StringIds.hospital),
    oSportHouse(StringIds.sport_house),
    oHotel(StringIds.hotel);

    /**
     * A string resource id, used by getLabel and as the picker's range entries; oUndefined holds
     * 0.
     */
    private final int value;

    private BuildingType(int value)
    {
        this.value = value;
    }

    private final static BuildingType[] selectableTypes()
    {
        return EnumUtil.arrayOf(oFamilyHouse, oApartmentHouse, oHospital, oSportHouse, oHotel);
    }

    public final static BuildingType fromValue(int value)
    {
        // Treats value as a position among the selectable types, so 2 gives oHospital, with
        // oUndefined given as the default.
        return ArrayUtils.getObjectOrDefault(selectableTypes(), value, oUndefined);
    }

    public final static BuildingType fromOrdinal(int ordinal)
    {
        return CodedEnum.CodedEnumUtil.fromCode(values(), ordinal);
    }

    @Override
    public final int getCode()
    {
        return ordinal();
    }

    public final String getLabel(Context context)
    {
        return StringUtils.getString(context, value);
    }

    public final ParamValue buildPicker()
    {
        BuildingType[] set = selectableTypes();
        int idx = ArrayUtils.indexOfObject(set, this);
        // oUndefined is not selectable, so its index of -1 becomes 0 and the picker opens on
        // oFamilyHouse.
        if (idx < 0) idx = 0;

        List<Integer> range = new ArrayList<>();
        for (BuildingType type : set)
        {
            // The range keeps the selectable order, so a chosen picker index can go straight back
            // through fromValue.
            range.add(type.value);
        }

        ParamValue retval = new ParamValue();
        retval.setRange(ValueRange.ofList(range));
        retval.setIndex(idx);

        return retval;
    }
}
