package app.data.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.provider.Settings;
import java.util.UUID;

/**
 * Class names, casts and reflection, and the facts about the app, its package and the device
 * that callers read through a Context.
 */
public final class ClassNames {
	private static String sessionId;

	private ClassNames() {
	}

	/** The full name of a Class, or of the class of any other object; "null" for null. */
	public static final String nameOf(Object value) {
		if (value == null) return "null";
		if (value instanceof Class) return ((Class<?>) value).getName();
		return value.getClass().getName();
	}

	/** The simple name of a Class, or of the class of any other object; "null" for null. */
	public static final String simpleName(Object value) {
		if (value == null) return "null";
		if (value instanceof Class) return ((Class<?>) value).getSimpleName();
		return value.getClass().getSimpleName();
	}

	/** Unchecked cast to the type the caller expects. */
	@SuppressWarnings("unchecked")
	public static final <T> T cast(Object value) {
		return (T) value;
	}

	/** The value as a type, or null when it is null or not of that type. */
	public static final <T> T cast(Object value, Class<T> type) {
		return type != null && type.isInstance(value) ? type.cast(value) : null;
	}

	public static final Class<?> loadClass(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}

	/** A new instance through the public no-argument constructor, or null when that fails. */
	public static final <T> T newInstance(Class<T> type) {
		if (type == null) return null;
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			DebugLog.error(ClassNames.class, e, true);
			return null;
		}
	}

	/**
	 * A new instance of the named class, which must be baseType or a subclass of it; null when the
	 * name is empty, unknown, of another type or the class cannot be created.
	 */
	public static final <T> T instantiate(Class<T> baseType, String className) {
		if (className == null || className.isEmpty()) return null;
		try {
			Class<?> type = Class.forName(className);
			if (!baseType.isAssignableFrom(type)) {
				if (DebugLog.enabled) DebugLog.warn(ClassNames.class, className + " is no " + baseType.getName());
				return null;
			}
			return baseType.cast(newInstance(type));
		} catch (ClassNotFoundException e) {
			DebugLog.error(ClassNames.class, e, true);
			return null;
		}
	}

	public static final Context getAppContext(Context context) {
		if (context == null) return null;
		Context app = context.getApplicationContext();
		return app != null ? app : context;
	}

	public static final String getPackageName(Context context) {
		return context == null ? null : context.getPackageName();
	}

	public static final ContentResolver getContentResolver(Context context) {
		return context == null ? null : context.getContentResolver();
	}

	/** The app's private data directory. */
	public static final String getDataDir(Context context) {
		return context == null ? null : context.getApplicationInfo().dataDir;
	}

	/** The boolean resource, or defaultValue when resourceId is 0 or not found. */
	public static final boolean flagOrDefault(Context context, int resourceId, boolean defaultValue) {
		if (resourceId == 0) return defaultValue;
		try {
			return getBoolean(context, resourceId);
		} catch (Resources.NotFoundException e) {
			return defaultValue;
		}
	}

	public static final boolean getBoolean(Context context, int resourceId) {
		return context.getResources().getBoolean(resourceId);
	}

	/** The integer resource, or defaultValue when resourceId is 0 or not found. */
	public static final int intFlagOrDefault(Context context, int resourceId, int defaultValue) {
		if (resourceId == 0) return defaultValue;
		try {
			return context.getResources().getInteger(resourceId);
		} catch (Resources.NotFoundException e) {
			return defaultValue;
		}
	}

	/**
	 * The type code of a resource reference as the resource readers switch on it: 2 bool, 3 color,
	 * 4 dimen, 5 drawable, 7 integer, 8 layout, 9 raw, 10 string, 11 xml; 0 for any other type.
	 */
	public static final int resourceType(Context context, int resourceId) {
		final String type;
		try {
			type = context.getResources().getResourceTypeName(resourceId);
		} catch (Resources.NotFoundException e) {
			return 0;
		}
		switch (type) {
			case "bool": return 2;
			case "color": return 3;
			case "dimen": return 4;
			case "drawable": case "mipmap": return 5;
			case "integer": return 7;
			case "layout": return 8;
			case "raw": return 9;
			case "string": return 10;
			case "xml": return 11;
			default: return 0;
		}
	}

	public static final XmlResourceParser xmlResource(Context context, int resourceId) {
		return context.getResources().getXml(resourceId);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The app's version name, or null when unknown. */
	public static final String getAppVersion(Context context) {
		PackageInfo info = context == null ? null : packageInfo(context);
		return info == null ? null : info.versionName;
	}

	/** The app's version code, or 0 when unknown. */
	@SuppressWarnings("deprecation")
	public static final int getVersionCode(Context context) {
		PackageInfo info = context == null ? null : packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static final String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Maker and model of the device. */
	public static final String getDeviceName() {
		String maker = Build.MANUFACTURER, model = Build.MODEL;
		if (model == null) return maker;
		if (maker == null || model.startsWith(maker)) return model;
		return maker + " " + model;
	}

	/** The device's build identity: maker, product and device name. */
	public static final String getDeviceId() {
		return Build.MANUFACTURER + "/" + Build.PRODUCT + "/" + Build.DEVICE;
	}

	/** The device's secure Android id, the id this app can read for the user of the device. */
	public static final String getAdvertisingId(Context context) {
		return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** An id made once per process run. */
	public static final synchronized String getSessionId(Context context) {
		if (sessionId == null) sessionId = UUID.randomUUID().toString();
		return sessionId;
	}

	/** The app's package name, the name the app's context goes by. */
	public static final String normalize(Context context) {
		return getPackageName(getAppContext(context));
	}

	/**
	 * Joins, with ':', the parts of the app's identity asked for: package name, version name,
	 * version code and OS version.
	 */
	public static final String encode(Context context, boolean withPackage, boolean withVersionName, boolean withVersionCode, boolean withOsVersion) {
		StringBuilder sb = new StringBuilder();
		if (withPackage) sb.append(getPackageName(context));
		if (withVersionName) sb.append(sb.length() > 0 ? ":" : "").append(getAppVersion(context));
		if (withVersionCode) sb.append(sb.length() > 0 ? ":" : "").append(getVersionCode(context));
		if (withOsVersion) sb.append(sb.length() > 0 ? ":" : "").append(getOsVersion());
		return sb.toString();
	}
}
