/*
 * Drives the Bluetooth LE device search under Robolectric: setup grants the permissions and
 * features and enables the shadow adapter, then each test opens the connection page through the
 * collection listing and polls with Screens.await until discovery starts or ends. The model reset
 * and the ConnectService started before each test, and stopped and reset again after it, keep
 * state from passing between tests.
 */
package app.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import app.R;
import app.device.BluetoothDeviceModel;
import app.resources.ids.ViewIds;
import app.ui.subpage.SearchSubpageLauncher;

import de.zentedor.syr.connect.ui.activity.Screens;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.ble.UartDevice;
import stub.service.ConnectService;

/**
 * The Bluetooth LE search a device page starts: the collection of project P-300 holds one device of
 * kind 100 and serial SN4711, whose page opens the connection page that searches for it.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceConnectionTest {

	/**
	 * Adapter from the shadowed BluetoothManager; the tests switch it off or poll isDiscovering on
	 * it.
	 */
	private BluetoothAdapter adapter;

	@Before
	public void enableBluetooth() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// Both features are set, classic and LE, so a check for either one passes.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDeviceModel.reset();
		ConnectService.start(8081);
	}

	@After
	public void stopService() {
		ConnectService.stop();
		BluetoothDeviceModel.reset();
	}

	@Test
	public void withOnlyAnotherSerialInRangeThePageShowsTheDeviceNotFound() throws Exception {
		// The only radio in range reports serial SN0815, not the SN4711 the page searches for, so
		// the search has to end without a match.
		final UartDevice other = new UartDevice("00:11:22:33:44:66", "Softener", "SN0815");
		other.startRadio(RuntimeEnvironment.getApplication(), 2000);
		final Activity connection = openConnectionPage();
		Screens.await(adapter::isDiscovering, "no search started");

		// once the search ended without a match, the page tells so and offers no WLAN settings
		final String notFound = connection.getString(R.string.label_bluetooth) + ": " + connection.getString(R.string.state_disconnected);
		// The wait needs discovery to have stopped as well as the text to match, so the assertions
		// below run only after the search has finished.
		Screens.await(() -> !adapter.isDiscovering() && notFound.equals(statusText(connection)), "not found not shown");
		// GETSERIAL in the device's received log shows the page asked the other device for its
		// serial rather than passing it by.
		assertTrue(other.received.contains("GETSERIAL"));
		assertFalse(connection.findViewById(ViewIds.h5).isEnabled());

		// a touch on the Bluetooth row beside its button searches again
		Screens.touchBeside(connection, connection.findViewById(ViewIds.e2), connection.findViewById(ViewIds.d2));
		// The touch starts the search activity; Screens.start builds it from that intent so its
		// subpage can be checked.
		final Activity search = Screens.start(shadowOf(connection).getNextStartedActivity());
		assertTrue(((UiSubpageReflectionActivity) search).getSubpage() instanceof SearchSubpageLauncher);
	}

	@Test
	public void withBluetoothOffThePageAsksToSwitchItOnWithRequest3609() throws Exception {
		shadowOf(adapter).setEnabled(false);
		final Activity connection = openConnectionPage();

		final ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		// getNextStartedActivityForResult removes the entry it returns, so the lambda keeps it in
		// the one-element array for the asserts below instead of polling again.
		Screens.await(() -> (request[0] = shadowOf(connection).getNextStartedActivityForResult()) != null, "no request to switch Bluetooth on");
		assertEquals(3609, request[0].requestCode);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request[0].intent.getAction());
	}

	/** Opens SN4711's page from the listing of P-300; the page opens the connection page, returned. */
	private static Activity openConnectionPage() throws Exception {
		final Activity page = Screens.openCollection("P-300", "Utility room");
		// peekNextStartedActivity leaves the intent in place, so waiting consumes nothing and the
		// next line still gets it.
		Screens.await(() -> shadowOf(page).peekNextStartedActivity() != null, "connection page not opened");
		final Activity connection = Screens.start(shadowOf(page).getNextStartedActivity());
		Screens.await(() -> connection.findViewById(ViewIds.b8) != null, "connection page not shown");
		return connection;
	}

	/** The Bluetooth and WLAN state the connection page shows. */
	private static String statusText(final Activity connection) {
		final View status = connection.findViewById(ViewIds.b8);
		// A missing or hidden view gives the empty string, so the awaits compare text without a
		// null check and never match a status that is not shown.
		return status == null || !status.isShown() ? "" : ((TextView) status).getText().toString();
	}
}
