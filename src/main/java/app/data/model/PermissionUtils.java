package app.data.model;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.widget.Toast;
import app.res.ThemeIds;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ToolsDialogBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runtime permission checks and the handling of permission request results.
 */
public final class PermissionUtils {
	private PermissionUtils() {
	}

	/** The permissions the app asks for, each under its manifest name. */
	public enum Permission {
		permissionReadExternalStorage(Manifest.permission.READ_EXTERNAL_STORAGE),
		permissionWriteExternalStorage(Manifest.permission.WRITE_EXTERNAL_STORAGE),
		permissionAccessFineLocation(Manifest.permission.ACCESS_FINE_LOCATION),
		permissionAccessCoarseLocation(Manifest.permission.ACCESS_COARSE_LOCATION),
		permissionCamera(Manifest.permission.CAMERA);

		private final String permissionName;

		Permission(String permissionName) {
			this.permissionName = permissionName;
		}

		public final String getPermissionName() {
			return permissionName;
		}

		/** The system's label of the permission, or its name when the system has none. */
		public final String describe(Context context) {
			return labelOf(context, permissionName);
		}
	}

	static final String labelOf(Context context, String permissionName) {
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				CharSequence label = pm.getPermissionInfo(permissionName, 0).loadLabel(pm);
				if (label != null && label.length() > 0) return label.toString();
			} catch (PackageManager.NameNotFoundException e) {
				// the name is shown instead
			}
		}
		return permissionName;
	}

	public static final boolean isGranted(Context context, String permissionName) {
		return context != null && context.checkPermission(permissionName, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when the permission is granted. With ignoreBelowRuntime set, permissions are taken as
	 * granted on versions before runtime permissions (API 23).
	 */
	public static final boolean checkPermission(Context context, Permission permission, boolean ignoreBelowRuntime) {
		if (ignoreBelowRuntime && Build.VERSION.SDK_INT < 23) return true;
		return permission != null && isGranted(context, permission.getPermissionName());
	}

	/** Storage access: reading needs the read permission, writing the write permission. */
	public static final boolean checkPermission(Context context, boolean readOnly) {
		return checkPermission(context, readOnly ? Permission.permissionReadExternalStorage : Permission.permissionWriteExternalStorage, false);
	}

	/** Network access for downloads. */
	public static final boolean hasPermission(Context context) {
		return isGranted(context, Manifest.permission.INTERNET);
	}

	public static final boolean canAccessNetworkState(Context context) {
		return isGranted(context, Manifest.permission.ACCESS_NETWORK_STATE);
	}

	public static final boolean canChangeNetworkState(Context context) {
		return isGranted(context, Manifest.permission.CHANGE_NETWORK_STATE);
	}

	public static final boolean canAccessWifiState(Context context) {
		return isGranted(context, Manifest.permission.ACCESS_WIFI_STATE);
	}

	public static final boolean canChangeWifiState(Context context) {
		return isGranted(context, Manifest.permission.CHANGE_WIFI_STATE);
	}

	public static final boolean hasFineLocation(Context context) {
		return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public static final boolean hasCoarseLocation(Context context) {
		return isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static final boolean hasLocationPermission(Context context) {
		return hasFineLocation(context) || hasCoarseLocation(context);
	}

	/** Classic Bluetooth: BLUETOOTH_CONNECT from API 31, before that BLUETOOTH. */
	public static final boolean hasBluetoothPermissions(Context context) {
		if (Build.VERSION.SDK_INT >= 31) return isGranted(context, Manifest.permission.BLUETOOTH_CONNECT);
		return isGranted(context, Manifest.permission.BLUETOOTH);
	}

	/**
	 * Bluetooth LE scanning: BLUETOOTH_SCAN and BLUETOOTH_CONNECT from API 31, before that
	 * BLUETOOTH, BLUETOOTH_ADMIN and, from API 23, a location permission.
	 */
	public static final boolean hasBlePermissions(Context context) {
		if (Build.VERSION.SDK_INT >= 31) return isGranted(context, Manifest.permission.BLUETOOTH_SCAN) && isGranted(context, Manifest.permission.BLUETOOTH_CONNECT);
		return isGranted(context, Manifest.permission.BLUETOOTH) && isGranted(context, Manifest.permission.BLUETOOTH_ADMIN)
				&& (Build.VERSION.SDK_INT < 23 || hasLocationPermission(context));
	}

	/** The device has a Bluetooth adapter. */
	public static final boolean isBluetoothSupported(Context context) {
		return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
				&& BluetoothAdapter.getDefaultAdapter() != null;
	}

	/** The device supports Bluetooth LE. */
	public static final boolean isBleSupported(Context context) {
		return isBluetoothSupported(context) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * The names of the permissions whose result is not granted; null when the arrays are missing
	 * or of different length.
	 */
	public static final List<String> getDenied(String[] permissions, int[] results) {
		if (permissions == null || results == null || permissions.length != results.length) return null;
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (results[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
		}
		return denied;
	}

	/**
	 * True when any of the permissions was denied with "don't ask again": the system shows no
	 * rationale for it any more while it is still not granted.
	 */
	public static final boolean isPermanentlyDenied(Activity activity, Collection<String> permissions) {
		if (activity == null || permissions == null || Build.VERSION.SDK_INT < 23) return false;
		for (String permission : permissions) {
			if (!isGranted(activity, permission) && !activity.shouldShowRequestPermissionRationale(permission)) return true;
		}
		return false;
	}

	/** A short message that names the denied permissions by their system labels. */
	public static final void showDeniedFeedback(Context context, Collection<String> deniedPermissions) {
		if (context == null || deniedPermissions == null || deniedPermissions.isEmpty()) return;
		StringBuilder sb = new StringBuilder();
		for (String permission : deniedPermissions) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(labelOf(context, permission));
		}
		Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
	}

	/** Shows the denied feedback for the permissions of a request result that were not granted. */
	public static final void handleDenied(Context context, String[] permissions, int[] results) {
		List<String> denied = getDenied(permissions, results);
		if (denied != null) showDeniedFeedback(context, denied);
	}

	/**
	 * The permission groups of the permissions (of both sets) that are not yet granted, each group
	 * once.
	 */
	public static final List<PermissionGroupInfo> getPermissionInfos(Context context, Collection<Permission> permissions, Collection<Permission> ignoredPermissions) {
		List<PermissionGroupInfo> groups = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		PackageManager pm = context.getPackageManager();
		List<Permission> all = new ArrayList<>();
		if (permissions != null) all.addAll(permissions);
		if (ignoredPermissions != null) all.addAll(ignoredPermissions);
		for (Permission permission : all) {
			if (isGranted(context, permission.getPermissionName())) continue;
			try {
				PermissionInfo info = pm.getPermissionInfo(permission.getPermissionName(), 0);
				String group = info.group;
				if (group == null || seen.contains(group)) continue;
				seen.add(group);
				groups.add(pm.getPermissionGroupInfo(group, 0));
			} catch (PackageManager.NameNotFoundException e) {
				if (DebugLog.enabled) DebugLog.warn(PermissionUtils.class, e);
			}
		}
		return groups;
	}

	/**
	 * The dialog shown before the system request: the message, then the label of each permission group, one a
	 * line. The groups go into the dialog's arguments under extraKey. A theme other than the default dialog
	 * theme shows the dialog plainly.
	 */
	public static final ToolsDialogBase<?> createDialogWithRequest(Context context, List<PermissionGroupInfo> groups, int themeId, int messageId, int extraKey) {
		StringBuilder sb = new StringBuilder(context.getString(messageId));
		PackageManager pm = context.getPackageManager();
		for (PermissionGroupInfo group : groups) {
			sb.append('\n').append(group.loadLabel(pm));
		}
		MessageDialog dialog = new MessageDialog().setMessage(sb.toString()).withPositiveButtonDefault().withNegativeButtonDefault();
		dialog.getArguments().putParcelableList(extraKey, new ArrayList<>(groups));
		if (themeId != ThemeIds.defaultDialog) dialog.withoutDefaultTheme();
		return dialog;
	}

	/**
	 * The dialog shown after a denial: title and message, then the label of each denied permission, one a line.
	 * Its positive answer leads to the app settings. A theme other than the default dialog theme shows the dialog
	 * plainly.
	 */
	public static final ToolsDialogBase<?> createRationaleDialog(Context context, List<String> deniedPermissions, int themeId, int titleId, int messageId) {
		StringBuilder sb = new StringBuilder(context.getString(messageId));
		for (String permission : deniedPermissions) {
			sb.append('\n').append(labelOf(context, permission));
		}
		MessageDialog dialog = new MessageDialog().setTitle(titleId).setMessage(sb.toString()).withPositiveButtonDefault().withNegativeButtonDefault();
		if (themeId != ThemeIds.defaultDialog) dialog.withoutDefaultTheme();
		return dialog;
	}
}
