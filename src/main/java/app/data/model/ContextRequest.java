package app.data.model;

/**
 * A request together with the context it is sent from.
 */
public final class ContextRequest<C, R> {
	public final C context;
	public final R request;

	public ContextRequest(C context, R request) {
		this.context = context;
		this.request = request;
	}
}
