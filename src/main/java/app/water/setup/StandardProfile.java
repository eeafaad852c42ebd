/*
 * Defines one standard profile with code 1 whose title and label string ids are both
 * standardLabel. getLabelRes serves LabelledCode and getTitleRes returns the title separately. No
 * lookup from a code back to a value is defined here.
 */
package app.water.setup;

import app.resources.ids.StringIds;
import app.model.CodedEnum;

public enum StandardProfile implements CodedEnum, LabelledCode
{
    stStandard(1, StringIds.standardLabel, StringIds.standardLabel);

    private final int code;
    private final int titleRes;
    private final int labelRes;

    StandardProfile(final int code, final int titleRes, final int labelRes)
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
