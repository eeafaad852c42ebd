/*
 * Lists volume units, each tied to a label string resource that is resolved against a Context on
 * demand. fromId and getId convert between a unit and an integer id through EnumUtil, with fromId
 * searching the values() array.
 */
package app.units2;

import android.content.Context;

import app.resources.ids.StringIds;
import app.core.EnumUtil;
import app.core.StringUtils;

/**
 * Volume units.
 */
public enum VolumeUnit
{
    /** Litres. */
    vtLitre(StringIds.unit_litre),
    /** Cubic meters. */
    vtM3(StringIds.unit_m3),
    /** Gallons. */
    vtGallons(StringIds.unit_gallons),
    ;

    /** Default unit. */
    public static final VolumeUnit DEFAULT_UNIT = vtLitre;

    /**
     * A string resource id, resolved only when getLabel is called.
     */
    private final int labelResId;

    VolumeUnit(final int labelResId)
    {
        this.labelResId = labelResId;
    }

    /**
     * @return Localized label.
     */
    public final String getLabel(final Context context)
    {
        return StringUtils.getString(context, labelResId);
    }

    public static final VolumeUnit fromId(final int id)
    {
        return EnumUtil.fromIndex(VolumeUnit.values(), id);
    }

    public static final int getId(final VolumeUnit unit)
    {
        return EnumUtil.indexOf(unit);
    }
}
