package app.device.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.R;
import app.chart.model.SyncCycleItem;
import app.chart.model.WifiShareCredentials;
import app.data.model.ResourceContext;
import app.net.binding.NetworkBinding;
import app.resources.ids.ViewIds;
import app.ui.subpage.DeviceDetailPage;
import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.syr.connect.ui.activity.Screens;
import stub.device.DeviceStandIn;

/**
 * The Wi-Fi setup of a device joined through the connect flow, from its device page: Settings,
 * Wi-Fi setup, Set up Wi-Fi, a network the device sees and its key. The key check sends the key
 * and the SSID and then asks the device whether it joined that network.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningTest {

	@Before
	public void setUp() throws Exception {
		DeviceStandIn.start(DeviceStandIn.DEFAULT_PORT);
		DeviceStandIn.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
	}

	@After
	public void tearDown() {
		DeviceStandIn.stop();
	}

	@Test
	public void theKeyCheckReportsOkOnlyOnceTheDeviceSaysItJoinedTheNetwork() throws Exception {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the phone joined the device's access point, and the listing opens the page of that device
		final WifiShareCredentials joined = WifiShareCredentials.fromScanData(() -> new ResourceContext(home), "DEV-000000001");
		final WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		final WifiConfiguration accessPoint = new WifiConfiguration();
		accessPoint.SSID = "\"" + joined.getSsid() + "\"";
		wifi.enableNetwork(wifi.addNetwork(accessPoint), true);
		final Activity page = opens(() -> DeviceDetailPage.startWithArgs(home, 4, new SyncCycleItem(joined.getDeviceKind(),
				new CommandPrefix(joined.getDeviceKind().getWifiAp().getUrl(), new NetworkBinding.EmptyBinding())), false, null));
		Screens.await(() -> page.findViewById(ViewIds.btn_info) != null && page.findViewById(ViewIds.btn_info).isEnabled(), "device page not loaded");

		final Activity settings = opens(() -> page.findViewById(ViewIds.btn_info).findViewById(ViewIds.b6).performClick());
		Screens.await(() -> settings.findViewById(ViewIds.button_secondary_action) != null, "settings not shown");
		final Button wifiSetup = settings.findViewById(ViewIds.button_secondary_action);
		assertEquals(settings.getString(R.string.settings_wifi_setup), wifiSetup.getText().toString());
		final Activity detail = opens(wifiSetup::performClick);
		Screens.await(() -> detail.findViewById(ViewIds.buttonAction) != null, "Wi-Fi setup page not shown");
		final Button start = detail.findViewById(ViewIds.buttonAction);
		assertEquals(detail.getString(R.string.detail_wifi_setup), start.getText().toString());

		// the setup asks the device for the networks it sees and lists them
		final ShadowActivity.IntentForResult setupRequest = asks(start::performClick);
		final Activity setup = show(detail, setupRequest.intent);
		final ShadowActivity.IntentForResult scanRequest = asks(null);
		final Activity scan = show(setup, scanRequest.intent);
		Screens.await(scan::isFinishing, "networks not loaded");
		final ShadowActivity.IntentForResult pickRequest = asks(() -> answer(setup, scanRequest, scan));
		final Activity pick = show(setup, pickRequest.intent);
		final AlertDialog networks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("HomeNet", ((TextView) networks.getListView().getAdapter().getView(0, null, networks.getListView())).getText().toString());
		// the user picks the home network and types its key
		shadowOf(networks.getListView()).performItemClick(0);
		final ShadowActivity.IntentForResult keyRequest = asks(() -> answer(setup, pickRequest, pick));
		final Activity keyDialog = show(setup, keyRequest.intent);
		final AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
		editText(key.getWindow().getDecorView()).setText("home key");
		key.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		final ShadowActivity.IntentForResult checkRequest = asks(() -> answer(setup, keyRequest, keyDialog));
		final Activity check = show(setup, checkRequest.intent);
		// the check waits a second on the main thread's clock before it asks the device
		for (int i = 0; i < 1000 && !check.isFinishing(); ++i) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue("the key check did not end", check.isFinishing());
		final ShadowActivity.IntentForResult outcomeRequest = asks(() -> answer(setup, checkRequest, check));
		show(setup, outcomeRequest.intent);

		final List<String> commands = DeviceStandIn.commands();
		assertEquals(Arrays.asList("set/WFK/home key", "set/WFC/HomeNet", "get/WFS"), commands.subList(commands.size() - 3, commands.size()));
		assertEquals(home.getString(R.string.wifi_key_ok_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** Runs the user's action and returns the screen it opened, started as Android starts it. */
	private static Activity opens(final Runnable action) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		action.run();
		ShadowLooper.idleMainLooper();
		return show(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Runs the user's action (null: none) and returns the screen it asked for a result. */
	private static ShadowActivity.IntentForResult asks(final Runnable action) {
		if (action != null) {
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult() != null) {
			}
			action.run();
		}
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
	}

	/** Starts the screen of request with its intent passed through a Parcel; asker is its caller. */
	private static Activity show(final Activity asker, final Intent request) throws Exception {
		final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), Screens.parceled(request));
		if (asker != null) {
			shadowOf(controller.get()).setCallingActivity(asker.getComponentName());
		}
		final Activity shown = controller.setup().get();
		ShadowLooper.idleMainLooper();
		return shown;
	}

	/** Hands the result of the finished screen to the screen that asked for it. */
	private static void answer(final Activity asker, final ShadowActivity.IntentForResult request, final Activity answered) {
		shadowOf(asker).receiveResult(request.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private static EditText editText(final View view) {
		if (view instanceof EditText && view.isShown()) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
				final EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
