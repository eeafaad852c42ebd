/*
 * Reports whether location can be used. The result is false without fine or coarse permission. On
 * API 19 and above, any location mode other than off counts as on; on older versions, any
 * non-empty list of allowed providers does.
 */
package app.data.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.core.StringUtils;

public final class LocationUtils {

	public static final boolean isLocationEnabled(Context context) {
		boolean enabled = false;
		if (!PermissionUtils.hasFineLocation(context) && !PermissionUtils.hasCoarseLocation(context)) {
			enabled = false;
		} else if (Build.VERSION.SDK_INT >= 19) {
			int mode;
			try {
				mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				DebugLog.warn(LocationUtils.class, e);
				// A missing mode setting is logged and treated as location off.
				mode = Settings.Secure.LOCATION_MODE_OFF;
			}
			enabled = mode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			enabled = !StringUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
		}
		return enabled;
	}
}
