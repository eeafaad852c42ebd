package app.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A poll request a page can retain across recreation: it waits for its PollInterval on the main
 * thread and then reports finished to its callbacks.
 */
public final class Polling {

    private Polling() {
    }

    /** The time a PollRequest waits. */
    public static final class PollInterval {
        private final long millis;

        public PollInterval( long millis ) {
            this.millis = millis;
        }

        public final PollInterval build() {
            return this;
        }
    }

    public static final class PollRequest extends Delays.MainThreadDelay {

        /** Told of the end of a PollRequest. */
        public interface PollCallback {
            void onPollUpdate( Object loader );

            void onPollFinished( Object loader );
        }

        private final CopyOnWriteArrayList<PollCallback> callbacks = new CopyOnWriteArrayList<>();
        private PollInterval interval = new PollInterval( 0L );

        public final PollRequest setInterval( PollInterval interval ) {
            this.interval = interval;
            return this;
        }

        public final void addListener( PollCallback callback ) {
            if (callback != null) {
                this.callbacks.addIfAbsent( callback );
            }
        }

        public final void start2() {
            schedule( this.interval.millis );
        }

        @Override
        final void onElapsed() {
            for (PollCallback callback : this.callbacks) {
                callback.onPollFinished( this );
            }
        }
    }
}
