package de.zentedor.tools.ui.support;

import android.view.View;

import de.zentedor.tools.ui.adapter.BaseArrayAdapter;

/**
 * Receives the clicks on the rows of a {@link BaseArrayAdapter}.
 */
public interface ItemClickListener<ItemType> {
	void onItemClick(BaseArrayAdapter<ItemType> adapter, View view, int position, ItemType item);
}
