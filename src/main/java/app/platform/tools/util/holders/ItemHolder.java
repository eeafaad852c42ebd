package app.platform.tools.util.holders;

import app.data.resource.ResourceEntry;

/**
 * Keeps one item for a screen while the screen is recreated.
 *
 * @param <T> Type of the item.
 */
public final class ItemHolder<T> implements ResourceEntry {
	private T item = null;

	/**
	 * @return The item last set, or null.
	 */
	public final synchronized T get() {
		return item;
	}

	public final synchronized void set(T item) {
		this.item = item;
	}
}
