package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

import app.data.resource.ResourceEntry;

/**
 * Delays on the main thread that a page can retain across recreation: a Loader waits for the
 * time of its Timeout and then reports loaded to its listeners.
 */
public final class Delays {

    private Delays() {
    }

    /** How long a Loader waits. */
    public static final class Timeout {
        private final long millis;

        public Timeout( long millis ) {
            this.millis = millis;
        }

        public final Timeout build() {
            return this;
        }

        public final long getMillis() {
            return this.millis;
        }
    }

    /** Runs once on the main thread after a delay; start again after it fired does nothing. */
    abstract static class MainThreadDelay implements Runnable, ResourceEntry {
        private final Handler handler = new Handler( Looper.getMainLooper() );
        private long startedAt = -1L;
        private boolean done = false;

        /** Starts the delay once; a later call only reports again when the delay has passed. */
        final void schedule( long millis ) {
            this.handler.removeCallbacks( this );
            if (this.done) {
                onElapsed();
                return;
            }
            if (this.startedAt < 0) {
                this.startedAt = System.currentTimeMillis();
            }
            final long left = this.startedAt + millis - System.currentTimeMillis();
            this.handler.postDelayed( this, Math.max( 0L, left ) );
        }

        @Override
        public final void run() {
            this.done = true;
            onElapsed();
        }

        abstract void onElapsed();
    }

    /** Reports loaded once its Timeout has passed since the first start. */
    public static final class Loader extends MainThreadDelay {

        /** Told when the wait of a Loader has ended. */
        public interface Listener {
            void onLoaded( Object loader );

            void onProgress( Object loader );
        }

        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
        private Timeout policy = new Timeout( 0L );

        public final Loader setPolicy( Timeout policy ) {
            this.policy = policy;
            return this;
        }

        public final void addListener( Listener listener ) {
            if (listener != null) {
                this.listeners.addIfAbsent( listener );
            }
        }

        public final void removeListener( Listener listener ) {
            this.listeners.remove( listener );
        }

        public final void start() {
            schedule( this.policy.getMillis() );
        }

        @Override
        final void onElapsed() {
            for (Listener listener : this.listeners) {
                listener.onLoaded( this );
            }
        }
    }
}
