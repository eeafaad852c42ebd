package app.devices.pipes.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.chart.model.AlarmItem;
import app.connect.ui.ConnectFlowActivity;
import app.contact.sync.model.UserAccount;
import app.core.StringUtils;
import app.core.storage.PairConsumer;
import app.data.model.FileUtils;
import app.device.DeviceInfoNode;
import app.device.DeviceNode;
import app.device.ItemRepository;
import app.device.model.TreeItem;
import app.qr.model.PageLink;
import app.ui.subpage.DeviceDetailPage;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.views.ViewFactory;

/**
 * Lists the tree of an item repository: one row per collection of devices and, in wide mode, one
 * row per area; an optional header row holds the popup view made by createView.
 */
public final class PipeTreeAdapter extends RecyclerView.Adapter<PipeTreeAdapter.RowHolder> implements ViewFactory<View> {

	/**
	 * Calls from the list back to the page that shows it.
	 */
	public interface PipeAdapterListener {
		/** Reload the listed item. */
		void onRefresh();

		/** Send the listed item again. */
		void onRetry();
	}

	/**
	 * Mode flags and the request codes the adapter starts pages with.
	 */
	public static final class PipeAdapterSettings {
		final UserAccount settings;
		final boolean isWide;
		final boolean isReadOnly;
		final int favoriteRequest, detailRequest, forcedDetailRequest, popupRequest, dialogRequest;

		public PipeAdapterSettings(UserAccount settings, boolean isWide, boolean isReadOnly, int favoriteRequest,
				int detailRequest, int forcedDetailRequest, int popupRequest, int dialogRequest) {
			this.settings = settings;
			this.isWide = isWide;
			this.isReadOnly = isReadOnly;
			this.favoriteRequest = favoriteRequest;
			this.detailRequest = detailRequest;
			this.forcedDetailRequest = forcedDetailRequest;
			this.popupRequest = popupRequest;
			this.dialogRequest = dialogRequest;
		}
	}

	/**
	 * Adds space above each collection row that starts a new top-level branch; rows cannot be
	 * dragged or swiped.
	 */
	public static final class PipeSpacingDecoration extends ItemTouchHelper {
		private final PipeTreeAdapter adapter;

		private PipeSpacingDecoration(PipeTreeAdapter adapter) {
			super(new ItemTouchHelper.Callback() {
				@Override
				public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
					return 0;
				}

				@Override
				public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
					return false;
				}

				@Override
				public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}
			});
			this.adapter = adapter;
		}

		public static final PipeSpacingDecoration createFor(PipeTreeAdapter adapter) {
			return new PipeSpacingDecoration(adapter);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			int position = parent.getChildAdapterPosition(view);
			TreeItem.Task<?> task = adapter.getTask(position);
			if (position > 0 && task != null && task.item instanceof DeviceNode && task.item.getParent() == null) {
				outRect.top += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, view.getResources().getDisplayMetrics());
			}
		}
	}

	static final class RowHolder extends RecyclerView.ViewHolder {
		RowHolder(View itemView) {
			super(itemView);
		}
	}

	private static final int HEADER_TYPE = 1;

	private final PipeAdapterSettings settings;
	private final PipeAdapterListener listener;
	private final PairConsumer<PageLink, String> shareListener;
	private ItemRepository data;
	private final List<TreeItem.Task<? extends TreeItem<?, DeviceNode>>> tasks = new ArrayList<>();
	private View headerView = null;

	public PipeTreeAdapter(ItemRepository data, PipeAdapterSettings settings, PipeAdapterListener listener,
			PairConsumer<PageLink, String> shareListener) {
		this.settings = settings;
		this.listener = listener;
		this.shareListener = shareListener;
		setData(data);
	}

	/**
	 * Shows the stream's image, or none for a null or unreadable stream; the stream is closed.
	 */
	public static final void loadImage(ImageView view, InputStream stream) {
		loadImageInto(view, stream, false);
	}

	/**
	 * Like loadImage; with hideIfMissing the view is also hidden when no image could be read.
	 */
	public static final void loadImageInto(ImageView view, InputStream stream, boolean hideIfMissing) {
		Bitmap bitmap = null;
		if (stream != null) {
			try {
				bitmap = BitmapFactory.decodeStream(stream);
			}
			finally {
				FileUtils.closeQuietly(stream);
			}
		}
		if (view != null) {
			view.setImageBitmap(bitmap);
			if (hideIfMissing) {
				view.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Replaces the listed item; wide mode lists areas and collections, otherwise collections only.
	 */
	public final void setData(ItemRepository data) {
		this.data = data;
		tasks.clear();
		if (data != null) {
			tasks.addAll(data.getCollection().getEntries(settings.isWide ? 2 : 1, 2));
		}
		notifyDataSetChanged();
	}

	private int headerCount() {
		return headerView == null ? 0 : 1;
	}

	final TreeItem.Task<? extends TreeItem<?, DeviceNode>> getTask(int position) {
		int index = position - headerCount();
		return index >= 0 && index < tasks.size() ? tasks.get(index) : null;
	}

	/**
	 * Scrolls to the row of the collection or area whose key is name; false if there is none.
	 */
	public final boolean scrollToPipe(Activity activity, String name, boolean smooth, RecyclerView recyclerView) {
		for (int index = 0; index < tasks.size(); index++) {
			Object item = tasks.get(index).item;
			String key = item instanceof DeviceNode ? ((DeviceNode) item).getKey()
					: item instanceof DeviceInfoNode ? ((DeviceInfoNode) item).info.id : null;
			if (StringUtils.equalsString(key, name)) {
				int position = index + headerCount();
				if (smooth) recyclerView.smoothScrollToPosition(position);
				else recyclerView.scrollToPosition(position);
				return true;
			}
		}
		return false;
	}

	/**
	 * A page opened from the popup header came back: a confirmed result reloads the item.
	 */
	public final void onPopupSelected(Activity activity, int resultCode, IntentResult result) {
		if (resultCode == Activity.RESULT_OK) listener.onRefresh();
	}

	/**
	 * A dialog of a row came back: a confirmed result reloads the item.
	 */
	public final void onDialogResult(Activity activity, int resultCode, IntentResult result) {
		if (resultCode == Activity.RESULT_OK) listener.onRefresh();
	}

	/**
	 * Inflates the layout and shows it as the header row.
	 */
	@Override
	public final View createView(Context context, int layoutResId, boolean attach) {
		FrameLayout container = new FrameLayout(context);
		View view = LayoutInflater.from(context).inflate(layoutResId, container, attach);
		if (!attach) container.addView(view);
		boolean added = headerView == null;
		headerView = container;
		if (added) notifyItemInserted(0);
		else notifyItemChanged(0);
		return view;
	}

	@Override
	public final void release(View view, boolean immediate) {
		if (headerView != null && (view == headerView || view.getParent() == headerView)) {
			headerView = null;
			if (immediate) notifyDataSetChanged();
			else notifyItemRemoved(0);
		}
	}

	@Override
	public final int getItemCount() {
		return headerCount() + tasks.size();
	}

	@Override
	public final int getItemViewType(int position) {
		TreeItem.Task<?> task = getTask(position);
		return task == null ? HEADER_TYPE : task.getCode();
	}

	@Override
	public final RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == HEADER_TYPE) {
			FrameLayout frame = new FrameLayout(parent.getContext());
			frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RowHolder(frame);
		}
		TextView row = new TextView(parent.getContext());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
		row.setPadding(padding, padding, padding, padding);
		row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new RowHolder(row);
	}

	@Override
	public final void onBindViewHolder(RowHolder holder, int position) {
		TreeItem.Task<? extends TreeItem<?, DeviceNode>> task = getTask(position);
		if (task == null) {
			FrameLayout frame = (FrameLayout) holder.itemView;
			frame.removeAllViews();
			if (headerView != null) {
				if (headerView.getParent() != null) ((ViewGroup) headerView.getParent()).removeView(headerView);
				frame.addView(headerView);
			}
			return;
		}
		TextView row = (TextView) holder.itemView;
		Context context = row.getContext();
		Object item = task.item;
		row.setOnClickListener(null);
		row.setOnLongClickListener(null);
		row.setVisibility(View.VISIBLE);
		if (item instanceof DeviceNode) {
			final DeviceNode node = (DeviceNode) item;
			StringBuilder text = new StringBuilder(StringUtils.nonNull(node.info.name));
			for (Object device : node.getChildren()) {
				text.append('\n').append(StringUtils.nonNull(((app.device.config.DeviceModel<?, ?, ?>) device).getDeviceName()));
			}
			row.setText(text);
			row.setOnClickListener(v -> openDevice(v, node));
			if (!settings.isReadOnly) {
				row.setOnLongClickListener(v -> {
					shareListener.accept(new PageLink(3, node.getKey()), node.info.name);
					return true;
				});
			}
		}
		else if (item instanceof DeviceInfoNode) {
			final DeviceInfoNode area = (DeviceInfoNode) item;
			String description = area.getDescription(context);
			row.setText(Html.fromHtml(StringUtils.nonNull(description)));
			row.setOnClickListener(v -> shareListener.accept(new PageLink(2, area.info.id), area.getValue()));
		}
		else {
			row.setText(null);
			row.setVisibility(View.GONE);
		}
	}

	/**
	 * A collection with devices opens its device page (values, settings and statistics from the
	 * service); the listing reloads when it returns. An empty one opens the connection flow; a
	 * collection without session data uses the forced request.
	 */
	private void openDevice(View view, DeviceNode node) {
		Context context = view.getContext();
		if (context instanceof Activity) {
			app.device.config.DeviceModel<?, ?, ?> device = node.getFirstItem();
			if (device != null && data != null) {
				DeviceDetailPage.start((Activity) context, settings.favoriteRequest, new AlarmItem(node, settings.settings, data.getDocumentStore()));
				return;
			}
			ConnectFlowActivity.launchWithData((Activity) context,
					node.hasSessionData() ? settings.detailRequest : settings.forcedDetailRequest,
					node.getSettings(), device == null ? null : device.getDeviceName());
		}
	}
}
