package app.data.model;

import android.content.Context;
import android.content.res.Resources;

import app.model.Identified;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The options a binding offers: text resources (a title, a description, ...) or a list of items.
 * They are the labels of the binding's buttons.
 */
public final class OptionSet extends LabelProvider {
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

	/**
	 * A string array resource gives one label per entry and a string resource one label; other
	 * resources (images) give none. The items follow, labelled by their string resource when they
	 * are Identified.
	 */
	@Override
	protected final String[] labelsOf(Context context) {
		final Resources res = context.getResources();
		final List<String> labels = new ArrayList<>();
		for (int resId : resources) {
			final String type = resId == 0 ? null : res.getResourceTypeName(resId);
			if ("array".equals(type)) {
				Collections.addAll(labels, res.getStringArray(resId));
			} else if ("string".equals(type)) {
				labels.add(res.getString(resId));
			}
		}
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				final Object item = items.get(i);
				labels.add(item instanceof Identified ? res.getString(((Identified) item).getId()) : String.valueOf(item));
			}
		}
		return labels.toArray(new String[0]);
	}
}
