package app.data.model;

/**
 * Null-safe object comparison.
 */
public final class ObjectUtils {
	private ObjectUtils() {
	}

	/** True when both are null or a equals b. */
	public static final boolean areEqual(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}
}
