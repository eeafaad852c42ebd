package app.bluetooth.gatt.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Parcelable;

import app.bluetooth.gatt.BluetoothReceiver;

import java.util.List;

/**
 * Receives what a BluetoothReceiver picks up: adapter state and discovery broadcasts, found
 * devices, fetched UUIDs and the services of a connected GATT.
 */
public interface ScanListener {

	public void onBluetoothStateChanged(BluetoothReceiver receiver);

	public void onDiscoveryStarted(BluetoothReceiver receiver);

	public void onDiscoveryFinished(BluetoothReceiver receiver);

	public void onDeviceFound(Context context, BluetoothDevice device);

	public void onUuidsFetched(BluetoothDevice device, Parcelable[] uuids);

	public void onServicesDiscovered(BluetoothGatt gatt, List<BluetoothGattService> services);

}
