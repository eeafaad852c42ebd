package app.bluetooth.device.protocol;

import app.bluetooth.device.SerialSearchGatt;
import app.bluetooth.gatt.common.HandlerListener;

/**
 * Receives the GATT handler whose reported serial equals the search serial.
 */
public interface SerialSearchCallback extends HandlerListener {

	/** Invoked by an instance of {@link SerialSearchGatt}. */
	public void onGattReady(SerialSearchGatt gatt);

}
