package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the header and footer rows of a {@link HeaderFooterRecyclerView}, placed as its sibling in a layout.
 * Its children become list rows: those with layout_gravity bottom after the adapter's rows (footers), the others
 * before them (headers). The container itself stays hidden.
 */
public class CsRecyclerViewHeaderFooterContainer extends LinearLayout {
	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	private boolean collected = false;

	public CsRecyclerViewHeaderFooterContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		setVisibility(View.GONE);
	}

	/*
	 * Takes the children out of this container into the header and footer lists, once.
	 */
	private final void collectRows() {
		if (!this.collected) {
			this.collected = true;

			while (getChildCount() > 0) {
				final View child = getChildAt(0);
				final ViewGroup.LayoutParams params = child.getLayoutParams();
				final boolean footer = (params instanceof LinearLayout.LayoutParams) && ((((LinearLayout.LayoutParams)params).gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM);

				removeViewAt(0);
				child.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				(footer ? this.footers : this.headers).add(child);
			}
		}
	}

	/**
	 * Wraps an adapter so the rows of the container come before and after its rows.
	 *
	 * @param container  Container, or null, in which case the adapter is returned as it is.
	 * @param oldAdapter Adapter set so far (possibly a wrapper), released from its wrapped adapter.
	 * @param newAdapter Adapter to wrap; a wrapper of this container is returned as it is.
	 */
	public static final RecyclerView.Adapter combine(CsRecyclerViewHeaderFooterContainer container, RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
		if ((oldAdapter instanceof RowsAdapter) && (oldAdapter != newAdapter)) {
			((RowsAdapter)oldAdapter).release();
		}

		if ((container == null) || ((newAdapter instanceof RowsAdapter) && (((RowsAdapter)newAdapter).container == container))) {
			return newAdapter;
		}

		container.collectRows();

		return new RowsAdapter(container, newAdapter);
	}

	/**
	 * Finds a view within the header rows of a container.
	 *
	 * @return View, or null, if no header holds a view with that id.
	 */
	public static final View findHeaderView(CsRecyclerViewHeaderFooterContainer container, int id) {
		if (container != null) {
			container.collectRows();

			for (final View header : container.headers) {
				final View view = header.findViewById(id);

				if (view != null) {
					return view;
				}
			}
		}

		return null;
	}

	/*
	 * Shows the container's headers, the wrapped adapter's rows and the container's footers. Header and footer rows
	 * use view types from Integer.MAX_VALUE downwards.
	 */
	private static final class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final CsRecyclerViewHeaderFooterContainer container;
		private final RecyclerView.Adapter inner;
		private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart + headerCount(), itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart + headerCount(), itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				// Each moved row is reported alone, as the wrapper has no range move.
				for (int i = 0; i < itemCount; i++) {
					notifyItemMoved(fromPosition + headerCount() + i, toPosition + headerCount() + i);
				}
			}
		};

		RowsAdapter(CsRecyclerViewHeaderFooterContainer container, RecyclerView.Adapter inner) {
			this.container = container;
			this.inner = inner;

			if (inner != null) {
				inner.registerAdapterDataObserver(this.observer);
			}
		}

		final void release() {
			if (this.inner != null) {
				this.inner.unregisterAdapterDataObserver(this.observer);
			}
		}

		private final int headerCount() {
			return this.container.headers.size();
		}

		private final int innerCount() {
			return ((this.inner == null) ? 0 : this.inner.getItemCount());
		}

		@Override
		public int getItemCount() {
			return headerCount() + innerCount() + this.container.footers.size();
		}

		@Override
		public int getItemViewType(int position) {
			final int inner = position - headerCount();

			if (inner < 0) {
				return Integer.MAX_VALUE - position;
			}

			if (inner < innerCount()) {
				return this.inner.getItemViewType(inner);
			}

			return Integer.MAX_VALUE - headerCount() - (inner - innerCount());
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final int row = Integer.MAX_VALUE - viewType;
			final int headers = headerCount();

			if ((row >= 0) && (row < headers + this.container.footers.size())) {
				final View view = ((row < headers) ? this.container.headers.get(row) : this.container.footers.get(row - headers));

				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup)view.getParent()).removeView(view);
				}

				return new RecyclerView.ViewHolder(view) {
				};
			}

			return this.inner.onCreateViewHolder(parent, viewType);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final int inner = position - headerCount();

			if ((inner >= 0) && (inner < innerCount())) {
				this.inner.onBindViewHolder(holder, inner);
			}
		}
	}
}
