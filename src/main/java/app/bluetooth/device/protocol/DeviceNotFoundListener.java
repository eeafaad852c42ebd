package app.bluetooth.device.protocol;

import app.bluetooth.gatt.BluetoothController;

/**
 * Told when a serial search ends with no matching device found.
 */
public interface DeviceNotFoundListener {

	/** Invoked by an instance of {@link BluetoothController}. */
	public void onDeviceNotFound(BluetoothController sender);

}
