package app.data.model;

import android.util.Log;

/**
 * Static log front end. Each message is tagged after its source: a String is used as the tag, a
 * Class by its simple name, any other object by the simple name of its class.
 */
public final class DebugLog {
	/** Callers test this before building a log message; while false nothing is logged. */
	public static volatile boolean enabled = true;

	private DebugLog() {
	}

	static final String tagOf(Object source) {
		if (source == null) return "DebugLog";
		if (source instanceof String) return (String) source;
		if (source instanceof Class) return ((Class<?>) source).getSimpleName();
		return source.getClass().getSimpleName();
	}

	/** Logs the message; an XML node or document is logged as its XML text. */
	public static final void log(Object source, Object message) {
		if (enabled) Log.i(tagOf(source), message instanceof org.w3c.dom.Node ? String.valueOf(XmlUtil.toXml((org.w3c.dom.Node) message, true)) : String.valueOf(message));
	}

	public static final void verbose(Object source, String message) {
		if (enabled) Log.v(tagOf(source), String.valueOf(message));
	}

	public static final void debug(Object source, String message) {
		if (enabled) Log.d(tagOf(source), String.valueOf(message));
	}

	public static final void info(Object source, String message) {
		if (enabled) Log.i(tagOf(source), String.valueOf(message));
	}

	public static final void warn(Object source, String message) {
		if (enabled) Log.w(tagOf(source), String.valueOf(message));
	}

	public static final void warn(Object source, Throwable throwable) {
		if (enabled) Log.w(tagOf(source), throwable);
	}

	public static final void error(Object source, String message) {
		if (enabled) Log.e(tagOf(source), String.valueOf(message));
	}

	public static final void error(Object source, Throwable throwable) {
		error(source, throwable, true);
	}

	/**
	 * Logs a caught exception: with its stack trace when withStackTrace is set, else its message
	 * only.
	 */
	public static final void error(Object source, Throwable throwable, boolean withStackTrace) {
		if (!enabled) return;
		if (withStackTrace) Log.e(tagOf(source), String.valueOf(throwable), throwable);
		else Log.e(tagOf(source), String.valueOf(throwable));
	}

	/** Logs an outgoing request with its body and the context it is sent from. */
	public static final void logRequest(Object request, Object body, Object context) {
		if (enabled) Log.d(tagOf(request), "request: " + request + ", body: " + body + ", context: " + context);
	}
}
