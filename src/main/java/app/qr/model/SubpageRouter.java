/*
 * Routes scanned QR URLs to subpage screens in UiSubpageActivity through the QrScanHandler
 * callbacks. One lazily created instance serves as the scan handler and also as the owner of the
 * WifiStore that QrPageCatalog writes to. Each network override returns false and does nothing,
 * except disableNetwork, which opens the given URL. handleDefaultUrl opens a product page for URLs
 * that match the configured product rule, while action and short QR URLs go straight to their own
 * screens.
 */
package app.qr.model;

import android.content.Context;

import app.config.AppConfig;
import app.config.UrlRule;
import app.core.StringUtils;
import app.pellevex.QrScanHandler;
import app.client.common.wifi.api.WifiStore;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;

import java.util.Date;
import java.util.List;

public final class SubpageRouter extends QrScanHandler {
	private static SubpageRouter instance;

	private SubpageRouter() {
	}

	/**
	 * Creates a store tied to the singleton router, which QrPageCatalog uses to save catalog
	 * titles.
	 */
	static final WifiStore getStorage(Context context) {
		return WifiStore.create(context, getInstance());
	}

	public static final SubpageRouter getInstance() {
		if (instance == null) {
			instance = new SubpageRouter();
		}
		return instance;
	}

	@Override
	public boolean addSchedule(Context context, String ssid, String data1, Date startTime, Date endTime, String data2) {
		return false;
	}

	@Override
	public boolean connectWithKeys(Context context, String[] scheduleIds, String ssid) {
		return false;
	}

	@Override
	public boolean removeNetwork(Context context, String packageName) {
		return false;
	}

	@Override
	public boolean enableNetwork(Context context, String packageName) {
		return false;
	}

	@Override
	public boolean disableNetwork(Context context, String url) {
		// Returns true even when context is null and nothing is opened.
		if (context != null) {
			UiSubpageActivity.openUrlSite(context, url);
		}
		return true;
	}

	@Override
	public boolean isConnected(Context context, String packageName) {
		return false;
	}

	@Override
	public boolean addNetwork(Context context, String ssid, String password, String isAutoJoin) {
		return false;
	}

	@Override
	public boolean updateNetwork(Context context, String ssid, String password, String isAutoJoin) {
		return false;
	}

	@Override
	public boolean configureNetwork(Context context, String ssid, String password, List<String> eapTypes, List<String> phase2Types, List<String> caCerts, List<String> anonymousIdentities, List<String> identities, List<String> subjectMatchList) {
		return false;
	}

	@Override
	public boolean forget(Context context, String packageName) {
		return false;
	}

	@Override
	public boolean isInRange(Context context, double lat1, double lon1, double content) {
		return false;
	}

	@Override
	public boolean handleDefaultUrl(Context context, String url) {
		UrlRule rule = AppConfig.qrCodeProductsFor(context);
		// With no configured rule or an empty detector, no URL is treated as a product link.
		String urlRule = rule == null ? null : rule.getUrlPartDetector();
		if (!StringUtils.isEmpty(urlRule) && !StringUtils.isEmpty(url) && StringUtils.contains(url, urlRule)) {
			// If removing the detector prefix yields null, the URL falls through and false is
			// returned.
			String productPath = StringUtils.removePrefix(url, urlRule, null);
			if (productPath != null) {
				UiSubpageActivity.openQrProduct(context, productPath, url);
				return true;
			}
		}
		return false;
	}

	@Override
	protected final void handleActionUrl(Context context, String url, String val) {
		// Action URLs get s=2 appended to the value, so a value ending in id=7 is passed on as
		// id=7&s=2.
		UiSubpageActivity.openBriteRexCode(context, url, val + "&s=2");
	}

	@Override
	protected final void handleQrUrl(Context context, String url, String val) {
		UiSubpageActivity.openBriteRexShortUrl(context, url, val);
	}
}
