package app.data.model;

/**
 * Shared constant arrays.
 */
public final class ArrayConstants {
	private ArrayConstants() {
	}

	/** Vibration pattern of notification channels: wait, vibrate, wait, vibrate (ms). */
	public static final long[] DEFAULT_VIBRATION = new long[] { 0, 250, 250, 250 };
}
