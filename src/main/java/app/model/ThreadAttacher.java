/*
 * Notified with the thread that was interrupted.
 */
package app.model;

public interface ThreadAttacher {

	void onThreadInterrupted(Thread thread);

}
