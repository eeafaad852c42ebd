package de.zentedor.tools.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.client.common.core.ItemBase;

/**
 * Binds a plain list row: the row's text view shows the item's title and subtitle, and the row
 * gets the item height and the horizontal padding given by the adapter.
 */
public final class RowBinder {
	private RowBinder() {}

	/**
	 * @param adapter       Adapter that owns the row; enables the row as the adapter does for the position.
	 * @param line          A view of the row (its separator line); the row is its parent.
	 * @param item          Item to show.
	 * @param position      Position of the item in the adapter.
	 * @param clickListener Row click listener, or null to leave clicks to the list.
	 * @param displayMode   0 shows the subtitle under the title, any other value the title only.
	 * @param itemHeight    Row height in pixels, or 0 or less to keep the layout's height.
	 * @param selected      Selection state of the row.
	 * @param paddingLeft   Left padding of the row text in pixels.
	 * @param paddingRight  Right padding of the row text in pixels.
	 */
	public static final void bind(ArrayAdapter<?> adapter, View line, ItemBase<?> item, int position,
			View.OnClickListener clickListener, int displayMode, int itemHeight, boolean selected,
			int paddingLeft, int paddingRight) {
		if (line == null || item == null || !(line.getParent() instanceof ViewGroup)) return;
		ViewGroup row = (ViewGroup) line.getParent();
		TextView text = null;
		for (int index = 0; index < row.getChildCount() && text == null; index++) {
			if (row.getChildAt(index) instanceof TextView) text = (TextView) row.getChildAt(index);
		}
		if (text != null) {
			String title = item.getText();
			String subtitle = item.getSubtitle();
			text.setText(displayMode == 0 && !TextUtils.isEmpty(subtitle)
					? (TextUtils.isEmpty(title) ? subtitle : title + "\n" + subtitle) : title);
			text.setPadding(paddingLeft, text.getPaddingTop(), paddingRight, text.getPaddingBottom());
			text.setVisibility(View.VISIBLE);
		}
		if (itemHeight > 0) row.setMinimumHeight(itemHeight);
		row.setEnabled(adapter.isEnabled(position) && item.isEnabled());
		row.setSelected(selected);
		if (clickListener != null) row.setOnClickListener(clickListener);
	}
}
