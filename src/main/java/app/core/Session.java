package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.model.ThreadAttacher;
import app.ui.worker.Interruptible;

/**
 * A worker thread. Attached ThreadAttachers are told once, through onThreadInterrupted(this), when
 * the thread is interrupted or cancelled. Waits are done in steps so an interrupt ends them early.
 */
public class Session extends Thread implements Interruptible {

    private final CopyOnWriteArrayList<ThreadAttacher> attachers = new CopyOnWriteArrayList<>();

    private final AtomicBoolean interruptReported = new AtomicBoolean( false );

    public Session() {
        super();
    }

    /* ATTACHERS */

    public final void attach( ThreadAttacher attacher ) {
        if (attacher != null) {
            this.attachers.addIfAbsent( attacher );
        }
    }

    public final void detach( ThreadAttacher attacher ) {
        this.attachers.remove( attacher );
    }

    /** Makes attacher the only one attached. */
    public final void setAttacher( ThreadAttacher attacher ) {
        this.attachers.clear();
        attach( attacher );
    }

    /* INTERRUPTION */

    /** Interrupts the thread and tells the attachers (only the first time). */
    @Override
    public void interrupt() {
        super.interrupt();
        if (this.interruptReported.compareAndSet( false, true )) {
            for (ThreadAttacher attacher : this.attachers) {
                attacher.onThreadInterrupted( this );
            }
        }
    }

    public void cancel() {
        interrupt();
    }

    @Override
    public Thread getThread() {
        return this;
    }

    /** Waits total ms in steps of step ms; false when the wait was interrupted. */
    public final boolean waitFor( long total, long step ) {
        return sleep( this, total, step );
    }

    /**
     * Sleeps the calling thread for millis ms in steps of interval ms, ending early once thread
     * is interrupted. False when it ended early.
     */
    public static final boolean sleep( Thread thread, long millis, long interval ) {
        final long end = System.currentTimeMillis() + millis;
        final long step = interval > 0 ? interval : millis;
        long left = millis;
        while (left > 0) {
            if (thread != null && thread.isInterrupted()) {
                return false;
            }
            try {
                Thread.sleep( Math.min( step, left ) );
            }
            catch (InterruptedException e) {
                // Keeps the interrupt visible to the code after the wait.
                Thread.currentThread().interrupt();
                return false;
            }
            left = end - System.currentTimeMillis();
        }
        return thread == null || ! thread.isInterrupted();
    }

    /** A handler on the looper of thread, or null while it has none. */
    public static final Handler handlerOf( HandlerThread thread ) {
        final Looper looper = thread == null ? null : thread.getLooper();
        return looper == null ? null : new Handler( looper );
    }
}
