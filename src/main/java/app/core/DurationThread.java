package app.core;

import de.zentedor.tools.ui.support.ThreadConsumer;

/**
 * A thread that tells its consumer when duration ms have passed, then again every interval ms
 * while interval > 0, until it is interrupted.
 */
public class DurationThread extends Session {

    /** Steps in which the waits check for an interrupt. */
    private static final long STEP = 100L;

    private final long duration;
    private final long interval;
    private final ThreadConsumer consumer;

    public DurationThread( long duration, long interval, ThreadConsumer consumer ) {
        super();
        this.duration = duration;
        this.interval = interval;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        long wait = this.duration;
        while (waitFor( wait, STEP ) && ! isInterrupted()) {
            if (this.consumer != null) {
                this.consumer.accept2( this );
            }
            if (this.interval <= 0) {
                break;
            }
            wait = this.interval;
        }
    }
}
