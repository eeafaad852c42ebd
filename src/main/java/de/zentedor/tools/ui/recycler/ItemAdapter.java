package de.zentedor.tools.ui.recycler;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items; each item is shown by the holder onCreateViewHolder() makes for its
 * view type.
 *
 * @param <ItemType> Item type.
 */
public abstract class ItemAdapter<ItemType> extends RecyclerView.Adapter<ItemViewHolder.Base<ItemType, ?, ?>> {
	private List<ItemType> items;

	protected ItemAdapter() {
		this(new ArrayList<ItemType>());
	}

	protected ItemAdapter(List<ItemType> items) {
		this.items = items;
	}

	/**
	 * Creates the holder for a view type.
	 */
	protected abstract ItemViewHolder.Base<ItemType, ?, ?> onCreateViewHolder(ViewFactory inflater, ViewGroup parent, int viewType);

	/**
	 * Returns the view type of a position; 0 unless overridden.
	 */
	protected int getViewType(int position) {
		return 0;
	}

	/**
	 * Replaces the items.
	 *
	 * @param notify Whether the list is told that all items changed.
	 * @return self
	 */
	public final ItemAdapter<ItemType> setItems(List<ItemType> items, boolean notify) {
		this.items = items;

		if (notify) {
			notifyDataSetChanged();
		}

		return this;
	}

	/**
	 * Redraws the row of an item.
	 */
	public final void refreshItem(ItemType item) {
		final int position = ((this.items == null) ? -1 : this.items.indexOf(item));

		if (position >= 0) {
			notifyItemChanged(position);
		}
	}

	/**
	 * Redraws all rows.
	 */
	public final void refreshAll() {
		notifyDataSetChanged();
	}

	public final List<ItemType> getItems() {
		return this.items;
	}

	/**
	 * Returns an item.
	 *
	 * @return Item, or null, if no item exists by that index.
	 */
	public final ItemType getItemAt(int position) {
		return (((this.items != null) && (position >= 0) && (position < this.items.size())) ? this.items.get(position) : null);
	}

	@Override
	public final int getItemCount() {
		return ((this.items == null) ? 0 : this.items.size());
	}

	@Override
	public final int getItemViewType(int position) {
		return getViewType(position);
	}

	@Override
	public final ItemViewHolder.Base<ItemType, ?, ?> onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCreateViewHolder(new ViewFactory(LayoutInflater.from(parent.getContext())), parent, viewType);
	}

	@Override
	public final void onBindViewHolder(ItemViewHolder.Base<ItemType, ?, ?> holder, int position) {
		holder.bindAt(position, getItemAt(position));
	}
}
