package app.connect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.concurrent.CountDownLatch;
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
import org.robolectric.shadows.ShadowLooper;

import app.R;
import app.chart.model.DeviceTimeUtils;
import app.contact.sync.data.ContactFileCache;
import app.chart.model.SyncCycleItem;
import app.chart.model.WifiShareCredentials;
import app.data.model.ResourceContext;
import app.device.config.ConfigModel;
import app.net.binding.NetworkBinding;
import app.net.binding.WifiNetworks;
import app.resources.ids.ViewIds;
import app.water.setup.ScreenPanel;
import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.syr.connect.ui.activity.Screens;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.support.IntentResult;
import stub.device.DeviceStandIn;
import app.config.AppConfig;

/**
 * The local sync of a device joined through the connect flow: the sync item the connect page
 * builds from the flow's result loads get/ALL from the device into the device's values, and a
 * value changed on the device page goes back to the device with the next load; leaving the device
 * page sends the device to sleep and forgets its access point.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncTest {

	private ResourceContext context;

	@Before
	public void setUp() throws Exception {
		DeviceStandIn.start(DeviceStandIn.DEFAULT_PORT);
		DeviceStandIn.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		context = new ResourceContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		DeviceStandIn.stop();
	}

	/** Loads the item as the device page does and waits for its result. */
	private DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice> load(SyncCycleItem item) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		item.load(null, context, (result, ok) -> done.countDown(), false);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return item.getKind();
	}

	@Test
	public void readsGetAllIntoTheDeviceValuesAndSendsAChangedValueBack() throws Exception {
		WifiShareCredentials credentials = WifiShareCredentials.fromScanData(() -> context, "DEV-000000001");
		ConnectFlowActivity.PendingRequest pending = new ConnectFlowActivity.PendingRequest(credentials, new NetworkBinding.EmptyBinding());
		SyncCycleItem item = new SyncCycleItem(pending.getRequest().getDeviceKind(), pending.getSession());

		DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice> device = load(item);
		assertNotNull(device);
		assertEquals("get/ALL", DeviceStandIn.commands().get(DeviceStandIn.commands().size() - 1));
		assertEquals("000000001", device.getConfig().getPrimaryText());
		assertEquals("1.0.0", device.getConfig().getSecondaryText());

		// the device page switches the mode toggle and hands the change to the sync item
		assertTrue(((ScreenPanel.SelectablePanel) device).isValidAt(2, 1));
		item.setPendingResult(ConfigModel.buildMessage(item.getDataSource(), device));
		int sent = DeviceStandIn.commands().size();
		DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice> reloaded = load(item);
		assertEquals("set/DFI/1", DeviceStandIn.commands().get(sent));
		assertEquals("1", DeviceStandIn.value("DFI"));
		// the reloaded device reads the mode back as switched on
		assertFalse(((ScreenPanel.SelectablePanel) reloaded).isValidAt(2, 1));
	}

	@Test
	public void leavingTheDevicePageSendsTheDeviceToSleepAndForgetsItsAccessPoint() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		// the connect flow saved the device's access point
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		final WifiConfiguration ap = new WifiConfiguration();
		ap.SSID = "\"DEV-000000001\"";
		wifi.addNetwork(ap);

		// no login kept from an earlier test: Connect opens its page, not the search
		ContactFileCache.getOrCreate(context).logout(context);
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_entry_1_button).performClick();
		final Activity connect = start(next(home));
		connect.findViewById(R.id.helpButton).findViewById(R.id.b6).performClick();
		final Intent flow = next(connect);
		// the connect flow's result once it joined the access point
		final IntentResult joined = IntentResult.createEmpty();
		joined.putParcelable(ViewIds.entryId, new ConnectFlowActivity.PendingRequest(WifiShareCredentials.fromScanData(() -> context, "DEV-000000001"), new NetworkBinding.EmptyBinding()));
		shadowOf(connect).receiveResult(flow, Activity.RESULT_OK, Screens.parceled(joined.toIntent()));

		final Intent open = next(connect);
		final UiSubpageReflectionActivity page = (UiSubpageReflectionActivity) start(open);
		Screens.await(() -> page.getSubpage() != null && page.getSubpage().getContentView() != null && page.getSubpage().getContentView().getParent() != null, "device page not shown");
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		shadowOf(connect).receiveResult(open, Activity.RESULT_OK, Screens.parceled(shadowOf(page).getResultIntent()));

		final Activity polling = start(next(connect));
		Screens.await(() -> WifiNetworks.findConfiguration(wifi, ap.SSID) == null, "access point not forgotten");
		assertTrue(DeviceStandIn.commands().toString(), DeviceStandIn.commands().contains("set/SLP"));
		// the page closes five seconds later
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(polling.isFinishing());
	}

	@Test
	public void aPollingPageRecreatedWhileWaitingLeavesTheClosingToTheNewPage() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		final WifiConfiguration ap = new WifiConfiguration();
		ap.SSID = "\"DEV-000000001\"";
		wifi.addNetwork(ap);
		PollingActivity.startFromRequest(app, new ConnectFlowActivity.PendingRequest(WifiShareCredentials.fromScanData(() -> context, "DEV-000000001"), new NetworkBinding.EmptyBinding()), true);
		final Intent intent = shadowOf(app).getNextStartedActivity();
		final ActivityController<? extends Activity> polling = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), Screens.parceled(intent)).setup();
		// the five-second wait begins once the access point is forgotten
		Screens.await(() -> WifiNetworks.findConfiguration(wifi, ap.SSID) == null, "access point not forgotten");
		final Activity old = polling.get();
		polling.recreate();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(polling.get().isFinishing());
		assertFalse(old.isFinishing());
	}

	/** The intent of the activity started next, for a result or not. */
	private static Intent next(final Activity from) {
		final ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(started);
		return started.intent;
	}

	/** Starts the activity as Android does, from the intent passed through a Parcel. */
	private static Activity start(final Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), Screens.parceled(intent)).setup().get();
	}

	@Test
	public void presetDataWithoutAnAccessPointClosesTheFlowAfterItsToast() throws Exception {
		final Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConnectFlowActivity.launchWithData(home, 1, AppConfig.ConnectSection.ConnectSettings.PageBase.newNullPage(), "SN4711");
		final Activity flow = Screens.start(shadowOf(home).getNextStartedActivityForResult().intent);
		assertTrue(flow.isFinishing());
	}
}
