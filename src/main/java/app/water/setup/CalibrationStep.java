/*
 * Enumerates five calibration steps. Each has a code equal to its position, description and label
 * string ids, and a critical flag that is set only on ccs_step3. Labels and descriptions are
 * resolved through a Context, and next walks the steps in order, wrapping from the last back to
 * FIRST. The nested parceler stores a step as its code and turns a code back into a step with
 * byId.
 */
package app.water.setup;

import android.content.Context;
import android.os.Parcel;

import app.device.config.setting.IntEnumSetting;
import app.resources.ids.StringIds;
import app.core.StringUtils;
import app.model.CodedEnum;

public enum CalibrationStep implements CodedEnum
{
    ccs_step0(0, StringIds.calibrationStep0Description, StringIds.calibrationStep0Label, false),
    ccs_step1(1, StringIds.calibrationStep1Description, StringIds.calibrationStep1Label, false),
    ccs_step2(2, StringIds.calibrationStep2Description, StringIds.calibrationStep2Label, false),
    ccs_step3(3, StringIds.calibrationStep3Description, StringIds.calibrationStep3Label, true),
    ccs_step4(4, StringIds.calibrationStep4Description, StringIds.calibrationStep4Label, false);

    public static final CalibrationStep FIRST = ccs_step0;

    private final int code;
    private final int descriptionRes;
    private final int labelRes;
    private final boolean critical;

    CalibrationStep(int code, int descriptionRes, int labelRes, boolean critical)
    {
        this.code = code;

        this.descriptionRes = descriptionRes;

        this.labelRes = labelRes;

        this.critical = critical;
    }

    public static final CalibrationStep byId(final int id)
    {
        // Looks the step up by its code through CodedEnumUtil rather than by array position.
        return CodedEnumUtil.fromCode(values(), id);
    }

    public final String getLabel(final Context context)
    {
        return StringUtils.getString(context, labelRes);
    }

    @Override
    public final int getCode()
    {
        return code;
    }

    /**
     * Steps by ordinal: ccs_step2 (ordinal 2) gives ccs_step3, while ccs_step4 (ordinal 4, the
     * last of five) wraps to FIRST, which is ccs_step0.
     */
    public final CalibrationStep next()
    {
        final int index;

        final CalibrationStep result;

        index = ordinal();

        final CalibrationStep[] values;

        values = values();

        if (index < values.length - 1)
        {
            result = values[index + 1];
        }
        else
        {
            result = FIRST;
        }

        return result;
    }

    public final String getDescription(final Context context)
    {
        return StringUtils.getString(context, descriptionRes);
    }

    public final boolean isCritical()
    {
        return critical;
    }


    public static final class CalibrationStepParceler extends IntEnumSetting<CalibrationStep>
    {
        public CalibrationStepParceler(final ResultListener listener, final Parcel in, final CalibrationStep defaultValue)
        {
            super(listener, in, defaultValue);
        }

        @Override
        protected final CalibrationStep enumFromIndex(final int index)
        {
            // Treats the parcel's int as a code, matching indexOf below, so a value written with
            // getCode reads back as the same step.
            return CalibrationStep.byId(index);
        }

        @Override
        protected final int indexOf(final CalibrationStep enumValue)
        {
            return enumValue.getCode();
        }
    }
}
