package app.connect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chart.model.DeviceTimeUtils;
import app.chart.model.SyncCycleItem;
import app.chart.model.WifiShareCredentials;
import app.data.model.ResourceContext;
import app.device.config.ConfigModel;
import app.net.binding.NetworkBinding;
import app.water.setup.ScreenPanel;
import stub.device.DeviceStandIn;

/**
 * The local sync of a device joined through the connect flow: the sync item the connect page
 * builds from the flow's result loads get/ALL from the device into the device's values, and a
 * value changed on the device page goes back to the device with the next load.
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
}
