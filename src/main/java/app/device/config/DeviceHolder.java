/*
 * Abstract entry that only passes its device data on to DeviceEntry's constructor.
 */
package app.device.config;

import app.chart.model.DeviceTimeUtils.DeviceData;
import app.chart.model.DeviceTimeUtils.DeviceEntry;

public abstract class DeviceHolder<GeneralData extends DeviceData> extends DeviceEntry<GeneralData> {

	protected DeviceHolder(GeneralData info) {
		super(info);
	}
}
