/*
 * Defines one profile type, standard with code 1, carrying title, description and icon resource
 * ids. The constructor takes code, title, description, icon in that order. So the enum's third
 * argument fills descRes, which getLabelRes returns, and its fourth fills iconRes.
 */
package app.water.setup;

import app.resources.ids.StringIds;
import app.model.CodedEnum;

public enum ProfileType implements CodedEnum, LabelledCode
{
    stStandard(1, StringIds.waterLabel, StringIds.waterLabel, StringIds.waterDescription);

    private final int code;
    private final int titleRes;
    private final int iconRes;
    private final int descRes;

    ProfileType(final int code, final int titleRes, final int descRes, final int iconRes)
    {
        this.code = code;

        this.titleRes = titleRes;
        this.iconRes = iconRes;

        this.descRes = descRes;
    }

    @Override
    public final int getLabelRes()
    {
        return descRes;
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

    public final int getIconRes()
    {
        return iconRes;
    }
}
