package app.bluetooth.gatt.common;

import app.bluetooth.gatt.GattCharacteristicHandler;

/**
 * Told once when a GATT handler closes and drops its listener.
 */
public interface HandlerListener {

	/** Invoked by an instance of {@link GattCharacteristicHandler}. */
	public void onHandlerClosed(GattCharacteristicHandler handler);

}
