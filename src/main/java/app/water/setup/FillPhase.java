/*
 * Defines a single fill phase, fill cycles with code 1, whose title and label string ids are both
 * waterLabel. getLabelRes satisfies LabelledCode, and getTitleRes returns the title separately.
 */
package app.water.setup;

import app.resources.ids.StringIds;
import app.model.CodedEnum;

public enum FillPhase implements CodedEnum, LabelledCode
{
    stFillCycles(1, StringIds.waterLabel, StringIds.waterLabel);

    private final int code;
    private final int titleRes;
    private final int labelRes;

    FillPhase(final int code, final int titleRes, final int labelRes)
    {
        this.code = code;

        this.titleRes = titleRes;

        this.labelRes = labelRes;
    }

    @Override
    public final int getLabelRes()
    {
        return labelRes;
    }

    @Override
    public final int getCode()
    {
        return code;
    }

    public final int getTitleRes()
    {
        return titleRes;
    }
}
