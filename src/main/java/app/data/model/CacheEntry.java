package app.data.model;

/**
 * A cached instance together with the state it was made in, such as whether loading succeeded.
 */
public final class CacheEntry<I, S> {
	public final I instance;
	public final S success;

	public CacheEntry(I instance, S success) {
		this.instance = instance;
		this.success = success;
	}
}
