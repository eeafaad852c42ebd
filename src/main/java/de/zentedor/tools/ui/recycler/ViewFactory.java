package de.zentedor.tools.ui.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates the item views of an {@link ItemAdapter} for a parent list.
 */
public final class ViewFactory {
	private final LayoutInflater inflater;

	ViewFactory(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * Inflates a layout for the parent without attaching it.
	 *
	 * @return Inflated view, or null, if no layout is given.
	 */
	public final View inflate(ViewGroup parent, int layoutResId) {
		return ((layoutResId == 0) ? null : this.inflater.inflate(layoutResId, parent, false));
	}

	/**
	 * Gives a view created in code the layout size of an item.
	 *
	 * @param width  Width, or a ViewGroup.LayoutParams constant (-1 match parent, -2 wrap content).
	 * @param height Height, likewise.
	 * @return The given view.
	 */
	public final <V extends View> V wrap(V view, int width, int height) {
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));

		return view;
	}
}
