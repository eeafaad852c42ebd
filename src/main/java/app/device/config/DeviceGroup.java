/*
 * Holds a list of config models and, through refreshAll, calls onLoaded on each one again in list
 * order.
 */
package app.device.config;

import java.util.List;

public abstract class DeviceGroup
<DeviceType extends ConfigModel<? extends DeviceStatus<?>>> {
    protected final List<? extends DeviceType> devices;
	protected DeviceGroup(List<? extends DeviceType> scope) {
        this.devices = scope;
    }
	public final void refreshAll() {
        for(DeviceType model : this.devices)
			model.onLoaded();
    }
}
