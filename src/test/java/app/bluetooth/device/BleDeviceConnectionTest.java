package app.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import app.bluetooth.device.protocol.DeviceNotFoundListener;
import app.bluetooth.device.protocol.SerialSearchCallback;
import app.bluetooth.gatt.GattCharacteristicHandler;

import de.zentedor.tools.ui.DialogHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stub.ble.UartDevice;

@RunWith(RobolectricTestRunner.class)
public class BleDeviceConnectionTest {

	public static final class Host extends DialogHost {
	}

	private DialogHost host;
	private final CountDownLatch done = new CountDownLatch(1);
	private final AtomicReference<SerialSearchGatt> ready = new AtomicReference<>();
	private final AtomicBoolean notFound = new AtomicBoolean();

	@Before
	public void enableBluetooth() {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	private BleDeviceConnection search(String serial) throws InterruptedException {
		final SerialSearchCallback callback = new SerialSearchCallback() {
			@Override
			public void onGattReady(SerialSearchGatt gatt) {
				ready.set(gatt);
				done.countDown();
			}

			@Override
			public void onHandlerClosed(GattCharacteristicHandler handler) {
			}
		};
		final DeviceNotFoundListener listener = sender -> {
			notFound.set(true);
			done.countDown();
		};
		final BleDeviceConnection connection = BleDeviceConnection.create(host, serial, callback, listener);
		connection.start();
		assertTrue(done.await(15, TimeUnit.SECONDS));
		return connection;
	}

	@Test
	public void findsTheDeviceWhoseSerialMatches() throws InterruptedException {
		final UartDevice device = new UartDevice("00:11:22:33:44:55", "Softener", "SN4711");
		device.startRadio(host, 5000);

		search(" SN4711 ").interrupt();

		assertFalse(notFound.get());
		assertEquals("SN4711", ready.get().getSearchSerial());
		assertEquals("GETSTATUS", device.received.get(0));
		assertTrue(device.received.contains("GETSERIAL"));
	}

	@Test
	public void reportsNotFoundWhenNoSerialMatches() throws InterruptedException {
		final UartDevice device = new UartDevice("00:11:22:33:44:66", "Softener", "SN0815");
		device.startRadio(host, 3000);

		search("SN4711").interrupt();

		assertTrue(notFound.get());
		assertNull(ready.get());
		assertTrue(device.received.contains("GETSERIAL"));
	}

	@Test
	public void asksToSwitchBluetoothOnWithRequest3609() throws InterruptedException {
		shadowOf(((BluetoothManager) host.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
		final BleDeviceConnection connection = BleDeviceConnection.create(host, "SN4711", null, null);
		connection.start();
		connection.join(5000);

		final ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		assertNotNull(request);
		assertEquals(3609, request.requestCode);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		connection.interrupt();
	}
}
