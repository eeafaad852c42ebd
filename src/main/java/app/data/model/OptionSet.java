package app.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The options a binding offers: text resources (a title, a description, ...) or a list of items.
 */
public final class OptionSet {
	private final List<Integer> resources = new ArrayList<>();
	private IndexedList<?> items = null;

	public OptionSet() {
		super();
	}

	/**
	 * Appends one text resource id.
	 */
	public final OptionSet add(int resId) {
		resources.add(resId);
		return this;
	}

	/**
	 * Appends the resource ids in the given order, e.g. a name and then its description.
	 */
	public final OptionSet withResources(int... resIds) {
		for (int resId : resIds) {
			add(resId);
		}
		return this;
	}

	/**
	 * The options are the entries of the list; a later call replaces it.
	 */
	public final OptionSet withItems(IndexedList<?> list) {
		items = list;
		return this;
	}
}
