package de.zentedor.tools.ui.support;

import android.widget.ArrayAdapter;

/**
 * Colours and indent of the rows of an {@link de.zentedor.tools.ui.adapter.ItemListAdapter}.
 */
public interface ItemViewStyle {
	/**
	 * Returns the text colour of a row, or 0 to keep the default.
	 */
	int getItemTextColor(ArrayAdapter adapter, Object item, int position);

	/**
	 * Returns the background colour of a row, or 0 for none.
	 */
	int getItemBackgroundColor(ArrayAdapter adapter, Object item, int position);

	/**
	 * Returns the indent in pixels of a row at the given level.
	 */
	int getItemIndent(ArrayAdapter adapter, Object item, int itemLevel);
}
