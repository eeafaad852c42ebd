/*
 * Static single slot that threads claim one at a time. waitFor polls in 100 ms waits until
 * tryClaim succeeds, the thread is interrupted or the limit is reached. release frees the slot
 * only for the thread that holds it. The flags are shared class state, changed through
 * synchronized methods.
 */
package app.data.model;

public final class ThreadWatchdog {
	private static boolean waiting = false;
	private static Thread waitingThread = null;
	private static int retryCount = 0;

	private static final String tag = ThreadWatchdog.class.getSimpleName();

	private static final synchronized boolean isWaiting() {
		return waiting;
	}

	/**
	 * A non-null thread takes the slot and resets the count of failures; null frees the slot and
	 * counts one failure.
	 */
	private static final synchronized void setWaitingThread(Thread waitingThread) {
		if (waitingThread != null) {
			ThreadWatchdog.waitingThread = waitingThread;
			waiting = true;
			retryCount = 0;
		} else {
			waiting = false;
			retryCount++;
		}
	}

	private static final synchronized boolean tryClaim(Thread waitingThread) {
		if (waiting) {
			return false;
		}
		setWaitingThread(waitingThread);
		return true;
	}

	public static final synchronized void release(Thread waitingThread) {
		if (waitingThread == ThreadWatchdog.waitingThread) {
			waiting = false;
			ThreadWatchdog.waitingThread = null;
		}
	}

	public static final boolean waitFor(Thread waitingThread) {
		int wait = 0;
		// After 25 failed attempts, the slot is forced open before waiting begins.
		if (retryCount == 25) {
			retryCount = 0;
			waiting = false;
		}
		if (waitingThread != null) {
			try {
				// The limit is 600000 waits of 100 ms, about 60000 seconds.
				while (!waitingThread.isInterrupted() && wait < 600000 && !tryClaim(waitingThread)) {// up to 600000 waits of 100ms
					try {
						synchronized (waitingThread) {// lock thread
							// Waits on the passed thread's own monitor, so a notify on that object
							// ends the wait early.
							waitingThread.wait(100);// wait for 100ms
						}
						++wait;
					} catch (InterruptedException e) {
						DebugLog.warn(tag, e);
						// Restores the current thread's interrupt flag, which ends the loop when
						// the current thread is the one passed in.
						Thread.currentThread().interrupt();
					} catch (IllegalMonitorStateException e) {
						DebugLog.warn(tag, e);
					}
				}
				// Unless interrupted, the thread takes the slot, including when the loop ended at
				// the wait limit.
				if (!waitingThread.isInterrupted()) {
					setWaitingThread(waitingThread);
				} else {
					setWaitingThread(null);
				}
				return isWaiting();
			} catch (OutOfMemoryError e) {
				System.gc();
				DebugLog.warn(tag, "OutOfMemoryError: " + e.getMessage());
				setWaitingThread(null);
				return isWaiting();
			}
		}
		// A null thread returns true without touching any state.
		return true;
	}
}
