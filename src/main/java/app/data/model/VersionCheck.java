package app.data.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;
import java.util.List;

/**
 * Checks and settings that depend on the Android version or the device's hardware.
 */
@SuppressWarnings("deprecation")
public final class VersionCheck {
	/** The zoom, in percent, asked for when zoom is enabled. */
	private static final int zoomPercent = 200;

	private VersionCheck() {
	}

	/** The device has a camera, which scanning QR codes needs. */
	public static final boolean isSupported(Context context) {
		return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public static final boolean isBlackBerry() {
		return "BlackBerry".equalsIgnoreCase(Build.MANUFACTURER) || "BlackBerry".equalsIgnoreCase(Build.BRAND);
	}

	/** From API 23 Wi-Fi scan results need location access and location switched on. */
	public static final boolean requiresLocation(Context context) {
		return Build.VERSION.SDK_INT >= 23;
	}

	/** Wi-Fi scanning is allowed: before API 23 always, from API 23 with a location permission. */
	public static final boolean hasPermission(Context context) {
		return !requiresLocation(context) || PermissionUtils.hasLocationPermission(context);
	}

	/** Keeps the screen on while the activity is in the foreground. */
	public static final void setForeground(Activity activity, boolean foreground) {
		if (activity == null || activity.getWindow() == null) return;
		if (foreground) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * With zoom enabled sets the supported zoom step nearest to twice the size, else no zoom.
	 * False when the camera cannot zoom.
	 */
	public static final boolean setZoom(Context context, Camera.Parameters parameters, boolean enabled) {
		if (parameters == null || !parameters.isZoomSupported()) return false;
		int zoom = 0;
		List<Integer> ratios = parameters.getZoomRatios();
		if (enabled && ratios != null) {
			for (int i = 0; i < ratios.size() && i <= parameters.getMaxZoom(); i++) {
				if (Math.abs(ratios.get(i) - zoomPercent) < Math.abs(ratios.get(zoom) - zoomPercent)) zoom = i;
			}
		}
		parameters.setZoom(zoom);
		return true;
	}

	/** Switches the negative colour effect on or off where the camera has it. */
	public static final void setInvertColors(Context context, Camera.Parameters parameters, boolean invert) {
		if (parameters == null) return;
		List<String> effects = parameters.getSupportedColorEffects();
		if (effects == null) return;
		if (invert && effects.contains(Camera.Parameters.EFFECT_NEGATIVE)) {
			parameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
		} else if (!invert && Camera.Parameters.EFFECT_NEGATIVE.equals(parameters.getColorEffect()) && effects.contains(Camera.Parameters.EFFECT_NONE)) {
			parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
		}
	}

	/** The device has a flash and the camera can keep it on as a torch. */
	public static final boolean hasFlash(Context context, Camera camera) {
		if (camera == null || context == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) return false;
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters == null ? null : parameters.getSupportedFlashModes();
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}

	/** Switches the torch on or off; false when the camera has none. */
	public static final boolean setTorch(Context context, Camera camera, boolean on) {
		if (!hasFlash(context, camera)) return false;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		return true;
	}

	/** Turns the preview of the back camera to the activity's display rotation. */
	public static final void adjustToActivity(Activity activity, Camera camera) {
		if (activity == null || camera == null) return;
		int degrees;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			default: degrees = 0; break;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (360 - (info.orientation + degrees) % 360) % 360
				: (info.orientation - degrees + 360) % 360;
		camera.setDisplayOrientation(result);
	}
}
