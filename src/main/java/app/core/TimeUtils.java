package app.core;

/**
 * The current time and the local time zone offset, for values stored with a time stamp.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static final long now() {
        return DateFormatter.now();
    }

    /** The offset (ms) used where no offset was stored: the local one at this moment. */
    public static final int emptyOffset( boolean withDst ) {
        return DateFormatter.currentOffset( withDst );
    }
}
