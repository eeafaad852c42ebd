package app.bluetooth.gatt.common;

/**
 * Switches of a Bluetooth controller, set fluently and fixed by build(). withReceiver() lets the
 * receiver listen for fetched UUIDs; the other switches turn on the debug output of one part:
 * withLowEnergy() the GATT operation queue, withAdapter() disconnects, withDiscovery() found
 * devices, withGatt() services, characteristics and characteristic changes.
 */
public final class BluetoothConfig {

	private boolean lowEnergy = false;
	private boolean adapter = false;
	private boolean discovery = false;
	private boolean gatt = false;
	private boolean receiver = false;

	public BluetoothConfig() {
	}

	public final BluetoothConfig withLowEnergy() {
		lowEnergy = true;
		return this;
	}

	public final BluetoothConfig withAdapter() {
		adapter = true;
		return this;
	}

	public final BluetoothConfig withDiscovery() {
		discovery = true;
		return this;
	}

	public final BluetoothConfig withGatt() {
		gatt = true;
		return this;
	}

	public final BluetoothConfig withReceiver() {
		receiver = true;
		return this;
	}

	/**
	 * A copy, so later with*() calls on this one do not change the config in use.
	 */
	public final BluetoothConfig build() {
		final BluetoothConfig result = new BluetoothConfig();
		result.lowEnergy = lowEnergy;
		result.adapter = adapter;
		result.discovery = discovery;
		result.gatt = gatt;
		result.receiver = receiver;
		return result;
	}

	public final boolean isQueueLoggingEnabled() {
		return lowEnergy;
	}

	public final boolean isDisconnectLoggingEnabled() {
		return adapter;
	}

	public final boolean isDeviceFoundLoggingEnabled() {
		return discovery;
	}

	public final boolean isServiceLoggingEnabled() {
		return gatt;
	}

	public final boolean isCharacteristicLoggingEnabled() {
		return gatt;
	}

	public final boolean isCharacteristicChangeLoggingEnabled() {
		return gatt;
	}

	public final boolean isUuidReceiveEnabled() {
		return receiver;
	}

}
