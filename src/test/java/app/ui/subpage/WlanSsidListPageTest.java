package app.ui.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.R;
import app.bluetooth.device.DeviceTag;
import app.bluetooth.device.protocol.CommandType;
import app.bluetooth.device.protocol.SetCommand;
import app.device.BluetoothDeviceModel;
import app.resources.ids.ViewIds;
import de.zentedor.syr.connect.ui.activity.Screens;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import stub.ble.UartDevice;
import stub.service.ConnectService;

/**
 * The WLAN of a device reached over Bluetooth LE, from its page in the listing: project P-300 holds
 * one device of kind 100 whose serial the UART stand-in answers. Its page opens the connection
 * page, which finds the device; its settings send the network the user picks from the device's
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class WlanSsidListPageTest {

	private UartDevice device;

	@Before
	public void setUp() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		BluetoothDeviceModel.reset();
		ConnectService.start(8081);
		device = new UartDevice("00:11:22:33:44:55", "Softener", "SN4711");
		device.networks.add("Home");
		device.networks.add("Office");
	}

	@After
	public void tearDown() {
		ConnectService.stop();
		BluetoothDeviceModel.reset();
	}

	@Test
	public void theSettingsOfTheFoundDeviceSendTheNetworkPickedFromItsList() throws Exception {
		final UiSubpageActivity connection = openConnectionPage("Utility room");
		final String bluetooth = connection.getString(R.string.label_bluetooth) + ": " + connection.getString(R.string.state_connected);
		Screens.await(() -> statusText(connection).startsWith(bluetooth), "device not found");

		// a touch on the WLAN row beside its button opens the connection settings, whose SSID
		// button lists the device's networks
		Screens.touchBeside(connection, connection.findViewById(ViewIds.h5), connection.findViewById(ViewIds.j0));
		final Activity settings = Screens.start(shadowOf(connection).getNextStartedActivity());
		Screens.await(() -> settings.findViewById(ViewIds.buttonSsid) != null && settings.findViewById(ViewIds.buttonSsid).isEnabled(), "settings not shown");
		settings.findViewById(ViewIds.buttonSsid).performClick();
		final ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		final Activity page = Screens.start(pick.intent);
		Screens.await(() -> page.findViewById(ViewIds.wlanSsidList) != null && ((ListView) page.findViewById(ViewIds.wlanSsidList)).getAdapter() != null
				&& ((ListView) page.findViewById(ViewIds.wlanSsidList)).getAdapter().getCount() == 3, "networks not listed");
		final ListView list = page.findViewById(ViewIds.wlanSsidList);
		assertTrue(device.received.contains("GETWLANLIST"));
		// the first row lets the user type an SSID of his own
		assertEquals("Home", ((DeviceTag) list.getAdapter().getItem(1)).getSerial());
		assertEquals("Office", ((DeviceTag) list.getAdapter().getItem(2)).getSerial());

		// the user picks "Office", types the password and confirms
		shadowOf(list).performItemClick(2);
		final ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
		final Activity dialog = Screens.start(ask.intent);
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		findEditText(shown.getWindow().getDecorView()).setText("secret");
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(page).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// the connection page shows the WLAN state the device reports after the connect
		final String wlan = connection.getString(R.string.label_wlan) + ": " + connection.getString(R.string.state_connected);
		Screens.await(() -> statusText(connection).contains(wlan), "WLAN state not shown");

		final List<String> sent = new ArrayList<String>();
		for (String command : device.received) {
			if (command.startsWith("SET") && !command.startsWith("SETUNIXTIME") || command.equals("SAVEWLANDATA") || command.equals("WLANCONNECT")) {
				sent.add(command);
			}
		}
		assertEquals(Arrays.asList("SETSSID:Office", "SETPASSWORD:secret", "SAVEWLANDATA", "WLANCONNECT"), sent);
		// each frame the device got is one whole request, none pieced from two threads' chunks
		final List<String> requests = new ArrayList<String>();
		for (CommandType command : CommandType.values()) {
			if (command.getValue().startsWith("GET")) {
				requests.add(command.getValue());
			}
		}
		for (SetCommand command : SetCommand.values()) {
			if (!command.getValue().isEmpty()) {
				requests.add(command.getValue());
			}
		}
		for (String frame : device.received) {
			assertTrue("not one whole request: '" + frame + "'", requests.contains(frame.split(":", 2)[0]));
		}
		// the list page closes and the settings page shows the chosen SSID
		assertTrue(page.isFinishing());
		shadowOf(settings).receiveResult(pick.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("Office", ((TextView) settings.findViewById(ViewIds.buttonSsid)).getText().toString());
	}

	/**
	 * Opens the page of the collection in the listing of P-300 while the device's radio is on; the
	 * page opens the connection page, which is returned.
	 */
	private UiSubpageActivity openConnectionPage(final String collection) throws Exception {
		device.startRadio(RuntimeEnvironment.getApplication(), 5000);
		final Activity page = Screens.openCollection("P-300", collection);
		Screens.await(() -> shadowOf(page).peekNextStartedActivity() != null, "connection page not opened");
		return (UiSubpageActivity) Screens.start(shadowOf(page).getNextStartedActivity());
	}

	/** The Bluetooth and WLAN state the connection page shows. */
	private static String statusText(final Activity connection) {
		final View status = connection.findViewById(ViewIds.b8);
		return status == null || !status.isShown() ? "" : ((TextView) status).getText().toString();
	}

	private static EditText findEditText(final View view) {
		if (view instanceof EditText && ((EditText) view).getInputType() != InputType.TYPE_NULL && view.isShown()) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
				final EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
