package de.zentedor.tools.ui.recycler;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holders of an {@link ItemAdapter}.
 */
public final class ItemViewHolder {
	private ItemViewHolder() {
	}

	/**
	 * Holder that binds items of one class; items of another class leave it unbound.
	 *
	 * @param <ItemType>    Item type of the adapter.
	 * @param <BoundType>   Item class this holder shows.
	 * @param <AdapterType> Adapter the holder belongs to.
	 */
	public static abstract class Base<ItemType, BoundType extends ItemType, AdapterType extends ItemAdapter<ItemType>> extends RecyclerView.ViewHolder {
		protected final AdapterType adapter;
		private final Class<BoundType> itemClass;
		private BoundType item = null;

		protected Base(AdapterType adapter, Class<BoundType> itemClass, View itemView) {
			super(itemView);

			this.adapter = adapter;
			this.itemClass = itemClass;
		}

		/**
		 * Shows an item.
		 */
		protected abstract void bind(int position, BoundType item);

		final void bindAt(int position, ItemType value) {
			this.item = (this.itemClass.isInstance(value) ? this.itemClass.cast(value) : null);

			if (this.item != null) {
				bind(position, this.item);
			}
		}

		/**
		 * Returns the bound item.
		 *
		 * @return Item, or null, if none is bound.
		 */
		public final BoundType getItem() {
			return this.item;
		}

		public final Context getContext() {
			return this.itemView.getContext();
		}

		@SuppressWarnings("unchecked")
		protected final <V extends View> V findView(int id) {
			return (V)this.itemView.findViewById(id);
		}
	}

	/**
	 * Holder that shows every item of its adapter.
	 */
	public static abstract class Bound<ItemType, AdapterType extends ItemAdapter<ItemType>> extends Base<ItemType, ItemType, AdapterType> {
		protected Bound(AdapterType adapter, Class<ItemType> itemClass, View itemView) {
			super(adapter, itemClass, itemView);
		}
	}

	/**
	 * Holder that shows every item and needs nothing of its adapter.
	 */
	public static abstract class Plain<ItemType> extends Base<ItemType, ItemType, ItemAdapter<ItemType>> {
		protected Plain(ItemAdapter<ItemType> adapter, Class<ItemType> itemClass, View itemView) {
			super(adapter, itemClass, itemView);
		}
	}
}
