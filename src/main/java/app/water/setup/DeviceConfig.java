/*
 * Declares an item panel over device data that also exposes a name and an integer code.
 */
package app.water.setup;

import app.chart.model.DeviceTimeUtils;

public interface DeviceConfig<E extends DeviceTimeUtils.DeviceData> extends ItemPanel<E>
{
    String getName();

    int getCode();
}
