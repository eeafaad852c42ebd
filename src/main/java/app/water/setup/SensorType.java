/*
 * Enumerates the sensor types temperature and humidity with codes 1 and 2. Each carries a title id
 * and an icon id that are the same label string id. getLabelRes returns the icon id to satisfy
 * LabelledCode, and getTitleRes returns the title id.
 */
package app.water.setup;

import app.resources.ids.StringIds;
import app.model.CodedEnum;

public enum SensorType implements CodedEnum, LabelledCode
{
    stTemperature(1, StringIds.temperatureLabel, StringIds.temperatureLabel),
    stHumidity(2, StringIds.humidityLabel, StringIds.humidityLabel);

    private final int code;
    private final int titleRes;
    private final int iconRes;

    SensorType(final int code, final int titleRes, final int iconRes)
    {
        this.code = code;

        this.titleRes = titleRes;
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
}
