/*
 * Receives the tags of the devices a scan found.
 */
package app.bluetooth.device.protocol;

import app.bluetooth.device.DeviceTag;

import java.util.List;

public interface ScanListener {

	public void onDevicesFound(List<DeviceTag> devicesFound);
	
}
