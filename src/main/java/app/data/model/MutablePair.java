package app.data.model;

/**
 * Two values that can be replaced after construction.
 */
public final class MutablePair<F, S> {
	public F first;
	public S second;

	public MutablePair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
