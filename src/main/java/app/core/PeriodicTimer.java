package app.core;

import android.app.Activity;

import de.zentedor.tools.ui.support.ThreadConsumer;

/**
 * A timer for an activity: after delay ms, then every period ms while repeating, it tells its
 * consumer on the activity's UI thread. Each start runs a new timer thread.
 */
public class PeriodicTimer {

    /** Options of a timer. */
    public static final class Builder {
        private boolean repeating = true;

        public final Builder setRepeating( boolean repeating ) {
            this.repeating = repeating;
            return this;
        }
    }

    private final Activity activity;
    private final long period;
    private final long delay;
    private final ThreadConsumer consumer;
    private final boolean repeating;
    private DurationThread thread = null;

    /** The first tick comes period + delay ms after start. */
    public PeriodicTimer( Activity activity, long period, long delay, ThreadConsumer consumer, Builder builder ) {
        this.activity = activity;
        this.period = period;
        this.delay = delay;
        this.consumer = consumer;
        this.repeating = builder == null || builder.repeating;
    }

    public final synchronized void start() {
        stop();
        final ThreadConsumer onUiThread = new ThreadConsumer() {
            @Override
            public void accept2( final Thread element ) {
                final Runnable tick = new Runnable() {
                    @Override
                    public void run() {
                        if (PeriodicTimer.this.consumer != null) {
                            PeriodicTimer.this.consumer.accept2( element );
                        }
                    }
                };
                if (PeriodicTimer.this.activity != null) {
                    PeriodicTimer.this.activity.runOnUiThread( tick );
                }
                else {
                    tick.run();
                }
            }
        };
        this.thread = new DurationThread( this.delay + this.period, this.repeating ? this.period : 0L, onUiThread );
        this.thread.start();
    }

    public final synchronized void stop() {
        if (this.thread != null) {
            this.thread.interrupt();
            this.thread = null;
        }
    }

    /** true while started and the timer thread has not ended. */
    public final synchronized boolean isRunning() {
        return this.thread != null && this.thread.isAlive();
    }

    /** The current timer thread (the one passed to the consumer), or null when stopped. */
    public final synchronized Thread getThread() {
        return this.thread;
    }
}
