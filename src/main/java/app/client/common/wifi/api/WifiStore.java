package app.client.common.wifi.api;

import android.content.Context;
import android.content.SharedPreferences;

import app.pellevex.QrScanHandler;

/**
 * Preferences store, one per scan handler's process, of the scan handler: keeps the title of each downloaded QR page catalogue
 * under the catalogue's link tag.
 */
public final class WifiStore {

	private static final String PREFS_NAME = "qr_catalogs";

	private final SharedPreferences preferences;
	private WifiStore(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * The store the given handler keeps its data in; all handlers share one.
	 */
	public static final WifiStore create(Context context, QrScanHandler handler) {
		return new WifiStore(context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
	}

	/**
	 * Stores title as the title of the catalogue linkTag; a null title removes it.
	 */
	public final void storeCatalog(Context context, String linkTag, String title) {
		if (title == null) {
			preferences.edit().remove(linkTag).apply();
		} else {
			preferences.edit().putString(linkTag, title).apply();
		}
	}

}
