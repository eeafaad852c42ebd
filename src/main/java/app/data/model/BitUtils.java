package app.data.model;

/**
 * Bit mask tests.
 */
public final class BitUtils {
	private BitUtils() {
	}

	/** True when every bit of mask is set in value. */
	public static final boolean isSet(int value, int mask) {
		return (value & mask) == mask;
	}

	/** True when at least one bit is set in both values. */
	public static final boolean anyBitSet(int mask, int value) {
		return (value & mask) != 0;
	}
}
