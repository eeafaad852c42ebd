/*
 * Repeatedly hands the thread to the builder's consumer, waits, and ends on interrupt, on a false
 * return from waitFor, or once maxInterval has run out; the acceptor then hears of the end. The
 * thread keeps the Builder itself rather than copying it, so setter calls made after construction
 * still change a later run. The one exception is daemon, which is read only in the constructor.
 */
package app.core;

import app.model.ThreadAcceptor;
import de.zentedor.tools.ui.support.ThreadConsumer;

/**
 * Ticks its consumer every interval ms until maxInterval ms have passed in all or the thread is
 * interrupted; then tells its acceptor that polling has finished.
 */
public class PollingThread extends Session {

    /** Settings of a PollingThread. */
    public static final class Builder {
        private final long interval;
        private long maxInterval = 0L;
        private boolean daemon = false;
        private ThreadConsumer consumer = null;
        private ThreadAcceptor acceptor = null;

        public Builder( long interval ) {
            this.interval = interval;
        }

        /** The total time the polling lasts; 0 polls until interrupted. */
        public final Builder setMaxInterval( long maxInterval ) {
            this.maxInterval = maxInterval;
            return this;
        }

        public final Builder setDaemon( boolean daemon ) {
            this.daemon = daemon;
            return this;
        }

        public final Builder setConsumer( ThreadConsumer consumer ) {
            this.consumer = consumer;
            return this;
        }

        public final Builder setAcceptor( ThreadAcceptor acceptor ) {
            this.acceptor = acceptor;
            return this;
        }
    }

    private final Builder settings;

    public PollingThread( Builder builder ) {
        super();
        this.settings = builder;
        // Thread.setDaemon throws once the thread is alive, so this has to happen here, before
        // start.
        setDaemon( builder.daemon );
    }

    @Override
    public void run() {
        // The deadline is fixed once, when run begins, so time spent inside the consumer also
        // counts against it.
        final long end = System.currentTimeMillis() + this.settings.maxInterval;
        try {
            while (! isInterrupted()) {
                if (this.settings.consumer != null) {
                    this.settings.consumer.accept2( this );
                }
                long wait = this.settings.interval;
                if (this.settings.maxInterval > 0) {
                    final long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    // For example, with interval 300 and maxInterval 1000, ticks come at about 0,
                    // 300, 600 and 900 ms. The last wait is cut to 100 ms, one more tick comes at
                    // about 1000 ms, and then left reaches 0.
                    wait = Math.min( wait, left );
                }
                if (! waitFor( wait, wait )) {
                    break;
                }
            }
        }
        finally {
            // This sits in finally so the acceptor is told even when the consumer throws.
            if (this.settings.acceptor != null) {
                this.settings.acceptor.accept( this );
            }
        }
    }
}
