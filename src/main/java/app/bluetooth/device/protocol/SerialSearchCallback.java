package app.bluetooth.device.protocol;

import app.bluetooth.device.SerialSearchGatt;
import app.bluetooth.gatt.config.BluetoothCallback;

/**
 * Receives the GATT handler whose reported serial equals the search serial.
 */
public interface SerialSearchCallback extends BluetoothCallback {

	/** Invoked by an instance of {@link SerialSearchGatt}. */
	public void onGattReady(SerialSearchGatt gatt);

}
