/*
 * Declares one callback that receives an untyped result and a boolean retry flag.
 */
package app.download;

public interface ResultCallback {

	void onResult(Object result, boolean retry);
}
