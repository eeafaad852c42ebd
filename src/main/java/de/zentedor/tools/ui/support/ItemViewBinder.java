package de.zentedor.tools.ui.support;

import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Binds the icons and the image of the rows of an {@link de.zentedor.tools.ui.adapter.ItemListAdapter} and receives
 * the clicks on them.
 */
public interface ItemViewBinder<ItemType> extends ItemClickListener<ItemType> {
	/**
	 * Returns the icon of a row, or 0 for none.
	 */
	int getItemIconResId(ArrayAdapter adapter, ItemType item, int position);

	/**
	 * Shows the state of a row in the view.
	 *
	 * @return Whether the state icon is shown.
	 */
	boolean bindItemStateIcon(ArrayAdapter adapter, ImageView view, int position, boolean hiddenState, ItemType item, int itemLevel);

	/**
	 * Shows the image of a row, read from the stream, in the view.
	 *
	 * @return Whether the image is shown.
	 */
	boolean bindItemImage(ArrayAdapter adapter, ImageView view, InputStream stream, ItemType item, int position);
}
