package app.data.model;

import android.os.Build;

/**
 * The Android version the app runs on.
 */
public final class SdkVersion {
	private SdkVersion() {
	}

	/** Before API 24, where files may still be shared through file:// URIs. */
	public static final boolean isLegacy() {
		return Build.VERSION.SDK_INT < 24;
	}
}
