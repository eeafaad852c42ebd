/*
 * Panel that is also Listable and returns a typed DeviceTimeUtils.DeviceData configuration.
 */
package app.water.setup;

import app.chart.model.DeviceTimeUtils;

public interface ItemPanel<E extends DeviceTimeUtils.DeviceData> extends PanelBase, Listable
{
    public abstract E getConfig();
}
