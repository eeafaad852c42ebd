package de.zentedor.tools.ui.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
	/**
	 * View type of the footer row; the view types of subclasses lie above it.
	 */
	private static final int FOOTER_TYPE = Integer.MIN_VALUE;

	private List<ItemType> items;
	private View footerView = null;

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
	 * Inflates a layout and shows it as a row after the items; a later call replaces that row.
	 *
	 * @param attach True to inflate the layout straight into the row's container.
	 * @return The inflated view (the container when attach is true).
	 */
	public final View createView(Context context, int layoutResId, boolean attach) {
		final FrameLayout container = new FrameLayout(context);
		final View view = LayoutInflater.from(context).inflate(layoutResId, container, attach);

		if (!attach) {
			container.addView(view);
		}

		final boolean added = (this.footerView == null);

		this.footerView = container;

		if (added) {
			notifyItemInserted(getItemCount() - 1);
		} else {
			notifyItemChanged(getItemCount() - 1);
		}

		return view;
	}

	private boolean isFooter(int position) {
		return ((this.footerView != null) && (position == getItemCount() - 1));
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
		return ((this.items == null) ? 0 : this.items.size()) + ((this.footerView == null) ? 0 : 1);
	}

	@Override
	public final int getItemViewType(int position) {
		return (isFooter(position) ? FOOTER_TYPE : getViewType(position));
	}

	@Override
	public final ItemViewHolder.Base<ItemType, ?, ?> onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == FOOTER_TYPE) {
			final FrameLayout frame = new FrameLayout(parent.getContext());

			frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			return new FooterHolder<ItemType>(this, frame);
		}

		return onCreateViewHolder(new ViewFactory(LayoutInflater.from(parent.getContext())), parent, viewType);
	}

	@Override
	public final void onBindViewHolder(ItemViewHolder.Base<ItemType, ?, ?> holder, int position) {
		if (holder instanceof FooterHolder) {
			((FooterHolder<ItemType>)holder).show(this.footerView);
		} else {
			holder.bindAt(position, getItemAt(position));
		}
	}

	/**
	 * Row that holds the footer view made by createView.
	 */
	private static final class FooterHolder<ItemType> extends ItemViewHolder.Base<ItemType, ItemType, ItemAdapter<ItemType>> {
		@SuppressWarnings("unchecked")
		FooterHolder(ItemAdapter<ItemType> adapter, FrameLayout frame) {
			super(adapter, (Class<ItemType>)(Class<?>)Object.class, frame);
		}

		/**
		 * Moves the footer view into this row, out of a row that showed it before.
		 */
		final void show(View footer) {
			final FrameLayout frame = (FrameLayout)this.itemView;

			frame.removeAllViews();

			if (footer != null) {
				if (footer.getParent() != null) {
					((ViewGroup)footer.getParent()).removeView(footer);
				}

				frame.addView(footer);
			}
		}

		/**
		 * The footer row has no item, so onBindViewHolder shows the footer instead of binding.
		 */
		@Override
		protected final void bind(int position, ItemType item) {
			show(this.adapter.footerView);
		}
	}
}
