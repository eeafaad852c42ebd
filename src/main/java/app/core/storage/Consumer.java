/*
 * Single-value callbacks: Consumer takes data through accept, and its nested Deliverer takes input
 * through deliver.
 */
package app.core.storage;

public interface Consumer<E>
{
	public interface Deliverer<E>
	{
		public abstract void deliver(E input);
	}

	public abstract void accept(E data);
}
