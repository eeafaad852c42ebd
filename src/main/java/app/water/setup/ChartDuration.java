/*
 * Enumerates chart time spans from hour to month, plus an unknown value with code -1. Each span
 * has a label string id that also serves as its id. STEPS holds the four real spans in ascending
 * order. buildChartSteps turns them into a selectable parameter with the current span marked,
 * fromCode maps a position in STEPS back to a span, and the parceler stores a span by its code.
 */
package app.water.setup;

import android.os.Parcel;

import app.device.config.setting.IntEnumSetting;
import app.resources.ids.StringIds;
import app.core.ArrayUtils;
import app.format.ParamValue;
import app.format.field.EnumField;
import app.model.CodedEnum;
import app.model.Identified;

public enum ChartDuration implements CodedEnum, Identified
{
    cdUnknown(-1, StringIds.durationUnknown),
    cdHour(0, StringIds.durationHour),
    cdDay(1, StringIds.durationDay),
    cdWeek(2, StringIds.durationWeek),
    cdMonth(3, StringIds.durationMonth);

    /**
     * Excludes cdUnknown. Positions 0 to 3 in this array equal the codes of the spans stored
     * there.
     */
    private static final ChartDuration[] STEPS = new ChartDuration[] {ChartDuration.cdHour, ChartDuration.cdDay, ChartDuration.cdWeek, ChartDuration.cdMonth};

    private final int code;

    private final int labelRes;

    ChartDuration(final int code, final int labelRes)
    {
        this.code = code;

        this.labelRes = labelRes;
    }

    public static final ParamValue buildChartSteps(final ChartDuration current)
    {
        // The index is the current span's position in STEPS, so cdWeek gives 2; cdUnknown has no
        // position in STEPS.
        return new ParamValue().add(EnumField.ofEnumArray(ChartDuration.class, STEPS)).setIndex(ArrayUtils.indexOfObject(STEPS, current));
    }

    public static final ChartDuration fromCode(final int index)
    {
        // Indexes STEPS directly, so 1 gives cdDay, and passes cdUnknown to
        // ArrayUtils.getElementOrDefault as the fallback.
        return ArrayUtils.getElementOrDefault(STEPS, index, cdUnknown);
    }

    public static final ChartDuration byId(final int id)
    {
        return CodedEnumUtil.fromCode(values(), id);
    }


    @Override
    public final int getId()
    {
        return labelRes;
    }

    @Override
    public final int getCode()
    {
        return code;
    }

    public final int getLabelRes()
    {
        return labelRes;
    }


    public static final class ChartDurationParceler extends IntEnumSetting<ChartDuration>
    {
        public ChartDurationParceler(final ResultListener listener, final Parcel in, final ChartDuration defaultValue)
        {
            super(listener, in, defaultValue);
        }

        @Override
        protected final ChartDuration enumFromIndex(final int index)
        {
            // The parcel's int is read as a code through byId, matching indexOf.
            return ChartDuration.byId(index);
        }

        @Override
        protected final int indexOf(final ChartDuration enumValue)
        {
            return enumValue.getCode();
        }
    }
}
