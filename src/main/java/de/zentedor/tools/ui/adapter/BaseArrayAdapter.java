package de.zentedor.tools.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.zentedor.tools.ui.support.ItemClickListener;

import java.util.List;

/**
 * List adapter that inflates one row layout per item and lets the subclass bind it; clicks on the rows of the list
 * it is attached to go to an {@link ItemClickListener}.
 *
 * @param <ItemType> Item type.
 */
public abstract class BaseArrayAdapter<ItemType> extends ArrayAdapter<ItemType> implements AdapterView.OnItemClickListener {
	private final int layoutResId;
	private ItemClickListener<ItemType> clickListener = null;

	/**
	 * @param layoutResId Row layout, or 0 if the subclass creates its rows in createView().
	 */
	protected BaseArrayAdapter(Context context, int layoutResId, List<ItemType> items) {
		super(context, layoutResId, items);

		this.layoutResId = layoutResId;
	}

	/**
	 * Shows an item in its row.
	 */
	protected abstract void bindView(View itemView, ItemType item, int position);

	/**
	 * Creates a row; inflates the row layout unless overridden.
	 */
	protected View createView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(this.layoutResId, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View itemView = ((convertView != null) ? convertView : createView(parent));

		bindView(itemView, getItem(position), position);

		return itemView;
	}

	/**
	 * Sends the clicks on the rows of the list to the listener.
	 */
	public final void attachTo(ListView list, ItemClickListener<ItemType> listener) {
		this.clickListener = listener;

		list.setOnItemClickListener(this);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.clickListener != null) {
			this.clickListener.onItemClick(this, view, position, getItem(position));
		}
	}
}
