/*
 * Enumerates the liquids water and salt with codes 1 and 2, each carrying title, icon and
 * description resource ids. The constructor takes its arguments in the order code, title, icon,
 * description, which differs from the field order. So each enum entry's third argument fills
 * iconRes and its fourth fills descRes.
 */
package app.water.setup;

import app.resources.ids.StringIds;
import app.model.CodedEnum;

public enum LiquidType implements CodedEnum, LabelledCode
{
    stWater(1, StringIds.waterLabel, StringIds.waterLabel, StringIds.waterDescription),
    stSalt(2, StringIds.saltLabel, StringIds.saltLabel, StringIds.saltLabel);

    private final int code;
    private final int titleRes;
    private final int descRes;
    private final int iconRes;

    LiquidType(final int code, final int titleRes, final int iconRes, final int descRes)
    {
        this.code = code;

        this.titleRes = titleRes;

        this.descRes = descRes;
        this.iconRes = iconRes;
    }

    @Override
    public final int getLabelRes()
    {
        return iconRes;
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
        return descRes;
    }
}
