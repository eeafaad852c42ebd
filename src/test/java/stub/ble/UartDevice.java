package stub.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.UUID;

/**
 * Test helper (lives under src/test/java because it runs on Robolectric's Bluetooth shadows, which
 * are on the test class path only): the device's side of the Bluetooth LE link. It is one
 * peripheral with the UART-style service (write ...0002, notify ...0003 with its 0x2902
 * descriptor); as the radio it sends the discovery broadcasts once the adapter discovers, and it
 * answers each STX KEY[:VALUE] ETX frame written to it from the state it keeps, in notifications of
 * at most 20 bytes.
 */
public final class UartDevice {

	private static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final String address;
	private final BluetoothDevice device;
	private final ExecutorService link = Executors.newSingleThreadExecutor();
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

	/** Every frame written to the device, in order, as KEY or KEY:VALUE. */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	/** The device's values, answered to GET<name> and set by SET<name>. */
	public final Map<String, String> values = new LinkedHashMap<String, String>();
	/** The networks the device sees, answered to GETWLANLIST. */
	public final List<String> networks = new ArrayList<String>();
	public String serial;
	public int hardwareStatus = 1;
	private String newSsid = null;
	private String newPassword = null;
	private String savedSsid = null;
	private int wlanStatus = 0;

	public UartDevice(String address, String name, String serial) {
		this.address = address;
		this.serial = serial;
		device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::connect);
	}

	/**
	 * Acts as the radio: waits until the adapter discovers, sends DISCOVERY_STARTED and the device
	 * (as FOUND), then ends the discovery and sends DISCOVERY_FINISHED after scanMs or when
	 * the discovery is cancelled.
	 */
	public final void startRadio(final Context context, final long scanMs) {
		final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		final Thread radio = new Thread(() -> {
			try {
				while (!adapter.isDiscovering()) {
					Thread.sleep(10);
				}
				context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
				context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
				final long end = System.currentTimeMillis() + scanMs;
				while (adapter.isDiscovering() && System.currentTimeMillis() < end) {
					Thread.sleep(10);
				}
				adapter.cancelDiscovery();
				context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		radio.setDaemon(true);
		radio.start();
	}

	/** A new GATT client: offers the service and answers writes through a wrapped callback. */
	private void connect(final BluetoothGatt gatt) {
		final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		final BluetoothGattCallback app = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				final byte[] bytes = c.getValue().clone();
				app.onCharacteristicWrite(g, c, status);
				receive(bytes, g, app, notify);
			}
		});
		link.execute(() -> shadow.notifyConnection(address));
	}

	/** Collects written chunks; each complete frame is answered on the device's own thread. */
	private synchronized void receive(byte[] bytes, BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
		for (byte b : bytes) {
			if (b == 2) {
				frame.reset();
			} else if (b == 3) {
				final String text = frame.toString();
				frame.reset();
				received.add(text);
				link.execute(() -> {
					for (String reply : answer(text)) {
						send(reply, gatt, app, notify);
					}
				});
			} else {
				frame.write(b);
			}
		}
	}

	private void send(String reply, BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
		final byte[] bytes = ("\u0002" + reply + "\u0003").getBytes();
		for (int i = 0; i < bytes.length; i += 20) {
			notify.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
			app.onCharacteristicChanged(gatt, notify);
		}
	}

	/** The replies to one frame, worked out from and applied to the device's state. */
	private synchronized List<String> answer(String text) {
		final int p = text.indexOf(':');
		final String key = p < 0 ? text : text.substring(0, p);
		final String value = p < 0 ? null : text.substring(p + 1);
		final List<String> replies = new ArrayList<String>();
		switch (key) {
			case "GETSTATUS":
				replies.add(key + ":" + hardwareStatus);
				break;
			case "GETSERIAL":
				replies.add(key + ":" + serial);
				break;
			case "GETSSID":
				replies.add(key + ":" + (savedSsid == null ? "" : savedSsid));
				break;
			case "GETWLANSTATUS":
				replies.add(key + ":" + wlanStatus);
				break;
			case "GETWLANLIST":
				replies.add("STARTLIST");
				for (String ssid : networks) {
					replies.add("ADDLIST:" + ssid);
				}
				replies.add("ENDLIST");
				break;
			case "SETSSID":
				newSsid = value;
				replies.add("ACK");
				break;
			case "SETPASSWORD":
				newPassword = value;
				replies.add("ACK");
				break;
			case "SAVEWLANDATA":
				savedSsid = newSsid;
				values.put("WLANPASSWORD", newPassword);
				replies.add("ACK");
				break;
			case "WLANCONNECT":
				// 3 = connected, 1 = no such network
				wlanStatus = networks.contains(savedSsid) ? 3 : 1;
				replies.add("ACK");
				break;
			default:
				if (key.startsWith("GET")) {
					replies.add(key + ":" + (values.containsKey(key.substring(3)) ? values.get(key.substring(3)) : "0"));
				} else {
					// SETUNIXTIME, SETVOL..., SAVEALL: kept under the name without SET
					values.put(key.startsWith("SET") ? key.substring(3) : key, value);
					replies.add("ACK");
				}
				break;
		}
		return replies;
	}
}
