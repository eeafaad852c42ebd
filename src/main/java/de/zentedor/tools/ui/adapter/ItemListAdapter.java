package de.zentedor.tools.ui.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.core.ListItem;
import de.zentedor.tools.ui.support.ItemViewBinder;
import de.zentedor.tools.ui.support.ItemViewStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * List adapter for {@link ListItem}s whose rows show a state icon, an icon and the item's image, bound by an
 * {@link ItemViewBinder} and styled by an {@link ItemViewStyle}. It sets itself as adapter of the given list.
 *
 * @param <ValueType> Value type of the items.
 */
public final class ItemListAdapter<ValueType> extends BaseArrayAdapter<ListItem> {
	private final ItemViewBinder<ListItem> binder;
	private final ItemViewStyle style;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ItemListAdapter(Activity activity, List<ListItem<ValueType>> items, ListView list, ItemViewBinder<ListItem> binder, ItemViewStyle style) {
		super(activity, 0, (List)items);

		this.binder = binder;
		this.style = style;

		if (list != null) {
			list.setAdapter(this);
			attachTo(list, binder);
		}
	}

	/*
	 * Row: state icon, icon and image side by side.
	 */
	@Override
	protected final View createView(ViewGroup parent) {
		final LinearLayout row = new LinearLayout(getContext());

		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);

		for (int i = 0; i < 3; i++) {
			row.addView(new ImageView(getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		return row;
	}

	@Override
	protected final void bindView(View itemView, ListItem item, int position) {
		final LinearLayout row = (LinearLayout)itemView;
		final ImageView stateView = (ImageView)row.getChildAt(0);
		final ImageView iconView = (ImageView)row.getChildAt(1);
		final ImageView imageView = (ImageView)row.getChildAt(2);

		row.setPadding(this.style.getItemIndent(this, item, 0), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
		row.setBackgroundColor(this.style.getItemBackgroundColor(this, item, position));

		stateView.setVisibility(this.binder.bindItemStateIcon(this, stateView, position, false, item, 0) ? View.VISIBLE : View.GONE);

		final int iconResId = this.binder.getItemIconResId(this, item, position);
		iconView.setImageResource(iconResId);
		iconView.setVisibility((iconResId != 0) ? View.VISIBLE : View.GONE);

		imageView.setVisibility(bindImage(imageView, item, position) ? View.VISIBLE : View.GONE);
	}

	/* Hands the item's image to the binder as stream; an item without image shows none. */
	private final boolean bindImage(ImageView imageView, ListItem item, int position) {
		if (item.getImageUri() == null) {
			return false;
		}

		try (InputStream stream = getContext().getContentResolver().openInputStream(item.getImageUri())) {
			return this.binder.bindItemImage(this, imageView, stream, item, position);
		} catch (IOException | SecurityException e) {
			return false;
		}
	}
}
