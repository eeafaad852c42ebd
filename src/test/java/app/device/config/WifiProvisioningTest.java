package app.device.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.Session;
import app.data.model.ResourceContext;
import app.net.binding.NetworkBinding;
import stub.device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningTest {

	private final CommandPrefix prefix = new CommandPrefix("http://127.0.0.1:8082/", new NetworkBinding.EmptyBinding());
	private ResourceContext context;

	@Before
	public void setUp() throws Exception {
		DeviceStandIn.start(8082);
		DeviceStandIn.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		context = new ResourceContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		DeviceStandIn.stop();
	}

	@Test
	public void sendsTheKeyThenTheSsidOfTheChosenNetwork() throws Exception {
		WifiNetwork.WifiNetworkSet networks = new WifiListQuery(context, prefix).call(new Session());
		assertEquals(2, networks.size());
		String ssid = networks.get(0).getSsid();
		assertEquals("HomeNet", ssid);

		// the commands as the setup page builds them: key first, then the SSID
		ArrayList<String> commands = new ArrayList<>(Arrays.asList("set/WFK/home%20key", "set/WFC/" + ssid));
		CommandBatch batch = new CommandBatch(prefix, commands);
		assertNotNull(batch.send(context).call(new Session()));

		assertEquals(Arrays.asList("get/WFL", "set/WFK/home key", "set/WFC/HomeNet"), DeviceStandIn.commands());
		assertEquals("2", DeviceStandIn.value("WFS"));
		assertNotNull(batch.createStatusRequest(context).call(new Session()));
	}

	@Test
	public void anEmptyBatchSendsNothing() {
		assertNull(new CommandBatch(prefix, new ArrayList<String>()).send(context));
	}
}
