/*
 * Enumerates preset water volumes from 2.5 to 30 liters, plus a custom entry with code 0 and 0
 * liters; codes run from 0 to 5 in declaration order. buildSelector lists the five presets
 * formatted in the context's unit, adds a custom choice after them and marks the current volume.
 * describe formats one volume with its unit label, next cycles through the codes, and the parceler
 * stores a volume by its code.
 */
package app.water.setup;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import app.device.config.setting.IntEnumSetting;
import app.format2.DistanceValue;
import app.units.LengthUnit;
import app.resources.ids.StringIds;
import app.core.ArrayUtils;
import app.core.StringUtils;
import app.format.ParamValue;
import app.format.field.FloatField;
import app.format.field.ValueRange;
import app.widget.range.base.BaseRange;
import app.data.model.ResourceContext;
import app.model.CodedEnum;

public enum WaterVolume implements CodedEnum
{
    cstCustom(0, 0.f),
    cst2_5Liters(1, 2.5f),
    cst4Liters(2, 4.f),
    cst7Liters(3, 7.f),
    cst14Liters(4, 14.f),
    cst30Liters(5, 30.f);

    private final float liters;
    private final int code;

    WaterVolume(final int code, final float liters)
    {
        this.liters = liters;

        this.code = code;
    }

    public static final ParamValue buildSelector(final ResourceContext.ContextHolder context, final WaterVolume current)
    {
        final ParamValue result;

        result = new ParamValue();

        // Create the list with amounts, skipping the custom entry.
        final WaterVolume[] volumes;

        volumes = values();

        final List<Float> floats;

        floats = new ArrayList<>(volumes.length - 1);

        // Starting at 1 skips cstCustom, which is declared first, leaving 2.5, 4, 7, 14 and 30,
        // hence the capacity of one less than the number of values.
        for (int i = 1, n = volumes.length; i < n; i++)
        {
            floats.add(volumes[i].getLiters());
        }

        final LengthUnit unit;

        unit = LengthUnit.of(context);

        final BaseRange range;

        // Formats the five amounts with a DistanceValue for the context's unit; the suffix then
        // carries that unit's label string.
        range = FloatField.createWithFormatter(DistanceValue.create(unit, 1), floats);

        range.getSuffix().setResId(unit.getUnitRes());

        result.add(range);

        // The custom choice goes after the numeric range, at position 5, just past the five
        // presets.
        result.add(ValueRange.ofValues(StringIds.customVolume));

        // Set the index of the current amount; the custom entry comes last.
        int index;

        if (current == null)
        {
            index = -1;
        }
        else
        {
            // Shifts preset positions down by one because cstCustom is absent from the list, so
            // cst7Liters at 3 becomes 2. cstCustom at 0 moves to volumes.length - 1, which is 5,
            // the custom choice. A null current keeps -1.
            index = ArrayUtils.indexOfObject(volumes, current);

            if (index > 0)
            {
                --index;
            }
            else if (index == 0)
            {
                index = volumes.length - 1;
            }
        }

        result.setIndex(index);

        return result;
    }

    /**
     * Takes a code, not a volume. Codes below 5 advance by one, so 4 gives cst30Liters; 5 or more
     * wraps to 0, which is cstCustom.
     */
    public static final WaterVolume next(final int current)
    {
        final int next;

        if (current < values().length - 1)
        {
            next = current + 1;
        }
        else
        {
            next = 0;
        }

        return byId(next);
    }

    public static final WaterVolume byId(final int id)
    {
        return CodedEnumUtil.fromCode(values(), id);
    }

    @Override
    public final int getCode()
    {
        return code;
    }

    public final float getLiters()
    {
        return liters;
    }

    public final String describe(final ResourceContext context)
    {
        final LengthUnit unit;

        unit = LengthUnit.of(context);

        // Converts the liters with the unit's convertSecondary before formatting, then appends the
        // unit's label after a space.
        return StringUtils.formatFloat(unit.convertSecondary(getLiters()), 1, false, true) + " " + StringUtils.getString(context.getContext(), unit.getUnitRes());
    }

    public static final class WaterVolumeParceler extends IntEnumSetting<WaterVolume>
    {
        public WaterVolumeParceler(final ResultListener listener, final Parcel in, final WaterVolume defaultValue)
        {
            super(listener, in, defaultValue);
        }

        @Override
        protected WaterVolume enumFromIndex(final int index)
        {
            // Reads the stored int as a code, matching indexOf, so stored values follow codes
            // rather than ordinals.
            return WaterVolume.byId(index);
        }

        @Override
        protected final int indexOf(final WaterVolume enumValue)
        {
            return enumValue.getCode();
        }
    }
}
