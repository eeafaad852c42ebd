/*
 * Checks that AppConfig builds its main page, menu and connect section from the shipped resources,
 * comparing with ids from R and with the paths and values those resources hold. A fresh
 * ResourceContext over the Robolectric application is made before each test and handed to the
 * AppConfig calls.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.R;
import app.config.AppConfig.ConnectSection.ConnectSettings;
import app.data.model.ResourceContext;
import app.device.config.DeviceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads AppConfig from the shipped config resources.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	private Application app;
	private ResourceContext context;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		context = new ResourceContext(app);
	}

	@Test
	public void mainPageHasItsEntriesLoginAndLayouts() {
		final MenuConfig main = AppConfig.getInvestigationCache(context);
		// Buttons are read by position, so the order in the resource matters: connect first, QR
		// second, dealer third; the connect entry has info and the QR entry none.
		assertEquals(R.string.cfg_entry_connect, main.getButton(0).getTitle());
		assertEquals(R.drawable.cfg_icon_connect, main.getButton(0).getDrawable());
		assertNotNull(main.getButton(0).getInfo());
		assertEquals(R.string.cfg_entry_qr, main.getButton(1).getTitle());
		assertNull(main.getButton(1).getInfo());
		assertEquals(R.string.cfg_entry_dealer, main.getButton(2).getTitle());
		assertNotNull(main.getLoginButton());
		assertNotNull(main.getLoginButton().getBackground());
		assertEquals(R.drawable.cfg_logo, main.getMenuDrawable());
		assertEquals(R.layout.cfg_main_background, main.getBackgroundLayout());
		assertEquals(R.layout.cfg_company_image, main.getCompanyImageLayout());
		assertTrue(main.isChainStyleSpread());
	}

	@Test
	public void menuHasItsButtons() {
		final ScreenConfig menu = AppConfig.getMenu(context);
		assertEquals(R.drawable.cfg_icon_back, menu.getBackArrowIcon());
		assertNotNull(menu.getBackgroundImage());
		final List<Integer> labels = new ArrayList<>();
		// getVisibleButtons takes a ContextProvider, supplied here by the inner Provider over this
		// test's context and application.
		for (ScreenConfig.ButtonList.Button2 button : menu.getVisibleButtons(new Provider()))
			labels.add(button.getLabelId());
		// The QR entry shows only with a camera, which the configuration checks once per run.
		labels.remove(Integer.valueOf(R.string.cfg_menu_qr));
		// Removing Integer.valueOf above drops the element equal to the id, not the one at that
		// index as remove(int) would; the remaining list is compared in order.
		assertEquals(Arrays.asList(R.string.cfg_menu_home, R.string.cfg_menu_connect,
				R.string.cfg_menu_dealer, R.string.cfg_menu_website, R.string.cfg_menu_contacts, R.string.cfg_menu_imprint,
				R.string.cfg_menu_investigation_sheets, R.string.cfg_menu_privacy), labels);
	}

	@Test
	public void connectSectionBuildsTheRestPaths() {
		final ConnectSettings settings = AppConfig.createConnectSection(context).getSettings();
		final ConnectSettings.ServiceConfig rest = settings.getRestApi();
		// secureVectorFor maps an index to a path: index 0 gives AddAccount and index 2
		// GetProjects.
		assertEquals("/api/AddAccount", rest.secureVectorFor(0));
		assertEquals("/api/GetProjects", rest.secureVectorFor(2));
		assertEquals("/api/device/AddDevice", rest.getDeviceConfig().methodFor(3));
		assertEquals("/api/limex/Statistic", rest.getLimexConfig().methodFor(0));
		// The page for device kind 36 with false resolves to the device GetCollectionStatus path,
		// while kind 44 with true gives the limex SetCollectionStatus path.
		assertEquals("/api/device/GetCollectionStatus", rest.resolveKey(settings.getDeviceKindVersions().pageFor(36), false));
		assertEquals("/api/limex/SetCollectionStatus", rest.resolveKey(settings.getDeviceKindVersions().pageFor(44), true));
		assertEquals(30000, settings.getTimeoutMs());

		final ConnectSettings.WifiAp ap = settings.getDeviceKindVersions().pageFor(36).getWifiAp();
		// ssidFor puts the configured prefix before the serial: 1234 becomes DEV-1234.
		assertEquals("DEV-1234", ap.ssidFor("1234"));
		assertEquals("http://127.0.0.1:8082/", ap.getUrl());

		final DeviceConfig device = AppConfig.wifiCacheFor(context);
		// Unlike methodFor and secureVectorFor, resolvePath returns a full address, the configured
		// base joined to the EditAccount path.
		assertEquals("http://127.0.0.1:8081/api/EditAccount", device.getRestApi().resolvePath(1));
	}

	/**
	 * Non-static so it can return this test's context and app fields, both set in setUp before any
	 * call.
	 */
	private final class Provider implements ResourceContext.ContextProvider {
		@Override
		public ResourceContext getThreadSafeContext() {
			return context;
		}

		@Override
		public Context getContext() {
			return app;
		}
	}
}
