package app.ui.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.bluetooth.device.BleDeviceConnection;
import app.bluetooth.device.DeviceTag;
import app.chart.model.AlarmItem;
import app.chart.model.ConnectionStatusView;
import app.config.AppConfig;
import app.contact.sync.model.UserAccount;
import app.device.BluetoothDeviceModel;
import app.data.model.ResourceContext;
import app.device.DeviceNode;
import app.device.ItemRepository;
import app.device.model.WifiState;
import app.resources.ids.ViewIds;
import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import stub.ble.UartDevice;
import stub.service.ConnectService;

/**
 * The WLAN pages of a device reached over Bluetooth LE: the collection of project P-300 holds one
 * device of kind 100 whose serial the UART stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class WlanSsidListPageTest {

	private MainActivity home;
	private UartDevice device;
	private BleDeviceConnection connection;

	@Before
	public void setUp() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		BluetoothDeviceModel.reset();
		ConnectService.start(8081);
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		device = new UartDevice("00:11:22:33:44:55", "Softener", "SN4711");
		device.networks.add("Home");
		device.networks.add("Office");
	}

	@After
	public void tearDown() {
		if (connection != null) {
			connection.interrupt();
		}
		ConnectService.stop();
		BluetoothDeviceModel.reset();
	}

	@Test
	public void listPageShowsTheNetworksTheDeviceReports() throws Exception {
		final UiSubpageReflectionActivity page = openList(connect());
		final ListView list = page.findViewById(ViewIds.wlanSsidList);

		assertTrue(device.received.contains("GETWLANLIST"));
		// the first row lets the user type an SSID of his own
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Home", ((DeviceTag) list.getAdapter().getItem(1)).getSerial());
		assertEquals("Office", ((DeviceTag) list.getAdapter().getItem(2)).getSerial());
	}

	@Test
	public void ssidAndPasswordSavedFromTheSettingsPageGoToTheDeviceWhichConnects() throws Exception {
		final AlarmItem state = connect();
		// the WLAN row of the connection page opens the connection settings (ApplyAware)
		((ConnectionStatusView) state.getKind()).apply(home, state, false);
		final UiSubpageReflectionActivity settings = open(shadowOf(home).getNextStartedActivity(), ViewIds.buttonSsid);
		settings.findViewById(ViewIds.buttonSsid).performClick();
		final ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		final UiSubpageReflectionActivity page = open(pick.intent, ViewIds.wlanSsidList);

		// the user picks "Office", types the password and confirms
		shadowOf((ListView) page.findViewById(ViewIds.wlanSsidList)).performItemClick(2);
		final ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
		final Activity dialog = Robolectric.buildActivity(Class.forName(ask.intent.getComponent().getClassName()).asSubclass(Activity.class), ask.intent).setup().get();
		ShadowLooper.idleMainLooper();
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		findEditText(shown.getWindow().getDecorView()).setText("secret");
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(page).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		final ConnectionStatusView.Summary.ConnectionState wlan = ((ConnectionStatusView) state.getKind()).getAdapter(1);
		for (int i = 0; i < 1500 && wlan.getState() != WifiState.wsConnected; ++i) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}

		final List<String> sent = new ArrayList<String>();
		for (String command : device.received) {
			if (command.startsWith("SET") && !command.startsWith("SETUNIXTIME") || command.equals("SAVEWLANDATA") || command.equals("WLANCONNECT")) {
				sent.add(command);
			}
		}
		assertEquals(Arrays.asList("SETSSID:Office", "SETPASSWORD:secret", "SAVEWLANDATA", "WLANCONNECT"), sent);
		// the status asked after the connect tells the device joined the network
		assertEquals(WifiState.wsConnected, wlan.getState());
		// the list page closes and the settings page shows the chosen SSID
		assertTrue(page.isFinishing());
		shadowOf(settings).receiveResult(pick.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("Office", ((TextView) settings.findViewById(ViewIds.buttonSsid)).getText().toString());
	}

	/**
	 * Loads the collection of P-300 as the connection page does and finds its device over Bluetooth
	 * as the status view's controller does; returns the page state.
	 */
	private AlarmItem connect() throws Exception {
		final ItemRepository tree = projectTree(home, "P-300");
		final DeviceNode collection = tree.getGroups().get(0);
		final AlarmItem state = new AlarmItem(collection, account(), tree.getDocumentStore());
		final CountDownLatch loaded = new CountDownLatch(1);
		state.load(null, new ResourceContext(home), (result, ok) -> loaded.countDown(), false);
		await(loaded);

		final ConnectionStatusView view = (ConnectionStatusView) state.getKind();
		assertNotNull(view);
		device.startRadio(home, 5000);
		connection = BleDeviceConnection.create(home, view.getConfig().getPrimaryText(), view.getAdapter(0), null);
		connection.start();
		for (int i = 0; i < 1500 && !view.isBluetoothReady(); ++i) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(view.isBluetoothReady());
		return state;
	}

	/** Opens the SSID list as the connection page does after its WLAN question (request 3603). */
	private UiSubpageReflectionActivity openList(final AlarmItem state) throws Exception {
		WlanSsidListPage.start(home, 3603, state);
		return open(shadowOf(home).getNextStartedActivity(), ViewIds.wlanSsidList);
	}

	/** Starts the page host with request and waits until the page shows the view (a list with rows). */
	private static UiSubpageReflectionActivity open(final Intent request, final int viewId) throws Exception {
		final UiSubpageReflectionActivity page = Robolectric.buildActivity(UiSubpageReflectionActivity.class, request).setup().get();
		for (int i = 0; i < 1500; ++i) {
			ShadowLooper.idleMainLooper();
			final View view = page.findViewById(viewId);
			if (view != null && (!(view instanceof ListView) || ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0)) {
				return page;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("page not shown");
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

	private static void await(final CountDownLatch latch) throws InterruptedException {
		for (int i = 0; i < 1500 && latch.getCount() > 0; ++i) {
			ShadowLooper.idleMainLooper();
			latch.await(10, TimeUnit.MILLISECONDS);
		}
		assertEquals(0, latch.getCount());
	}

	private static UserAccount account() throws Exception {
		final UserAccount account = new UserAccount();
		account.loadFromXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new InputSource(new StringReader("<usr n=\"demo\" usrtkn=\"tkn-1001\" alo=\"true\"/>"))).getDocumentElement());
		return account;
	}

	/** The project tree the listing loads, from the stand-in's ProjectDevicesOv reply */
	private static ItemRepository projectTree(final Activity context, final String project) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8081/api/device/ProjectDevicesOv").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("xml=" + URLEncoder.encode("<sc><prs><pr pg=\"" + project + "\"/></prs></sc>", "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		final Document reply;
		try (InputStream in = connection.getInputStream()) {
			reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		final Constructor<ItemRepository> loader = ItemRepository.class.getDeclaredConstructor(Context.class, Document.class, AppConfig.ConnectSection.class);
		loader.setAccessible(true);
		return loader.newInstance(context, reply, AppConfig.connectSectionOrNull(context));
	}
}
