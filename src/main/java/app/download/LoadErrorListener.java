package app.download;

/**
 * The interface {@code LoadErrorListener} must be implemented to handle errors generated while loading,
 * and register it via the method
 * {@link AbstractUrlLoader#setErrorListener AbstractUrlLoader.setErrorListener}.
 *
 */
public interface LoadErrorListener<E> {
	/**
	 * Handler for an error that occurred when loading data.
	 */
	void onError(AbstractUrlLoader<E> loader, Exception e, String message);
}
