/*
 * Tests WifiConnector against Robolectric's WifiManager with one scanned access point, DEV-1,
 * secured by WPA2-PSK. connect starts a secure connector built from parcelled options and pumps
 * the main looper. Once the connector has added a configured network, it fakes the supplicant
 * completing with a chosen SSID and broadcasts the state change. The listener's latch opens on
 * state 5; isConnected then tells whether the completed SSID matched.
 */
package app.wifi.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Looper;
import android.os.Parcel;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.net.binding.WifiNetworks.SecurityType;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {

	private Application app;
	private WifiManager wifi;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// One scan result with SSID DEV-1, WPA2-PSK capabilities, level -40 and frequency 2412.
		ScanResult ap = ShadowScanResult.newInstance("DEV-1", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412);
		shadowOf(wifi).setScanResults(Arrays.asList(ap));
	}

	@Test
	public void joinsWhenTheSupplicantCompletesWithTheAccessPoint() throws Exception {
		assertTrue(connect("DEV-1"));
	}

	@Test
	public void failsWhenTheSupplicantCompletesWithAnotherNetwork() throws Exception {
		assertFalse(connect("Other"));
	}

	@Test
	public void anOpenAccessPointIsRequestedAsAPlainOpenNetwork() {
		WifiConnector.Options.OpenOptions options = new WifiConnector.Options.OpenOptions("DEV-1", false, SecurityType.ctOpen);
		// Open options with ctOpen must build a request whose specifier equals one carrying only
		// the SSID, with no passphrase.
		assertEquals(new WifiNetworkSpecifier.Builder().setSsid("DEV-1").build(), options.buildNetworkRequest().getNetworkSpecifier());
	}

	/** Runs the secure connector for DEV-1; the supplicant then completes with connectedSsid. */
	private boolean connect(String connectedSsid) throws Exception {
		WifiConnector connector = shortOptions().createConnector(new ResourceContext(app));
		final CountDownLatch done = new CountDownLatch(1);
		connector.register(new WifiConnector.StateListener() {
			@Override
			public void onStateUpdated(Object sender, int state) {
				if (state == 5)
					done.countDown();
			}
		});
		connector.start();
		boolean sent = false;
		// The loop runs until the latch opens or 20 s pass. The broadcast is sent once, and only
		// after the connector has written a configuration.
		long end = System.currentTimeMillis() + 20000;
		while (done.getCount() > 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!sent && !wifi.getConfiguredNetworks().isEmpty()) {
				Thread.sleep(200);
				WifiInfo info = ShadowWifiInfo.newInstance();
				shadowOf(info).setSSID(connectedSsid);
				shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
				// The connection info is set before the broadcast, so a receiver that reads
				// getConnectionInfo sees the completed SSID.
				shadowOf(wifi).setConnectionInfo(info);
				app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
						.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
				sent = true;
			}
			done.await(50, TimeUnit.MILLISECONDS);
		}
		assertEquals(0, done.getCount());
		// WifiConfiguration SSIDs are stored in double quotes, so the connector's network shows as
		// quoted DEV-1 whichever SSID completed.
		assertEquals("\"DEV-1\"", wifi.getConfiguredNetworks().get(0).SSID);
		// With DEV-1 this is true and with Other false, as the two tests expect.
		return connector.isConnected();
	}

	/** Secure options as a parcel carries them: one attempt, 1.5 s to wait for the supplicant. */
	private static WifiConnector.Options.SecureOptions shortOptions() {
		// Values are written in the order SecureOptions.CREATOR reads them, so a changed field
		// order in the creator misreads this parcel. The parcel is recycled once it has been read.
		Parcel p = Parcel.obtain();
		ParcelUtils.writeStringValue(p, "DEV-1");
		ParcelUtils.writeString(p, "device-key");
		ParcelUtils.writeBoolean(p, false);
		ParcelUtils.writeBoolean(p, false);
		ParcelUtils.writeBoolean(p, false);
		ParcelUtils.writeLong(p, 1500L);
		ParcelUtils.writeInt(p, 1);
		ParcelUtils.writeLong(p, 1L);
		ParcelUtils.writeLong(p, 0L);
		p.setDataPosition(0);
		WifiConnector.Options.SecureOptions options = WifiConnector.Options.SecureOptions.CREATOR.createFromParcel(p);
		p.recycle();
		return options;
	}
}
