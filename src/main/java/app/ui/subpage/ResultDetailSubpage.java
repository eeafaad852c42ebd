/*
 * Detail page for a ScreenBase item passed in the launch args. It shows the item's title, a
 * subtitle taken from a row builder, and a list built from that row. attach reads the item and
 * calls attachSync with true when it is a SyncCycleItem. For an AlarmItem, onSubpageCreate builds
 * the row at once from the BluetoothDeviceModel instance. For a SyncCycleItem it starts an upload
 * task that reports back through accept, which builds a summary row and calls onResult. loadTask
 * is read and changed only while holding this object's lock, in onSubpageCreate, accept and
 * interrupt. It also serves as the identity key for the task's result.
 */
package app.ui.subpage;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.device.BluetoothDeviceModel;
import app.chart.model.AlarmItem;
import app.chart.model.ScreenBase;
import app.chart.model.SyncCycleItem;
import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.chart.model.DeviceTimeUtils.StaticDevice;
import app.menu.items.RowItem;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;
import app.ui.list.SectionAdapter;
import app.ui.subpage2.HeaderSubpage;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import app.net.operation.AsyncTask;
import app.core.StringUtils;
import app.core.storage.Consumer;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.BaseSubpageActivity;
import de.zentedor.tools.ui.CsRecyclerViewHeaderFooterContainer;
import de.zentedor.tools.ui.ViewUtils;

public final class ResultDetailSubpage extends HeaderSubpage implements Consumer<Object>, ScreenBase.RetryableRequest.Cancellable {

    private static final int ARG_DATA_KEY = ViewIds.itemKey;
    /**
     * Stays null when no row can be built. The subtitle is then hidden, and the adapter receives
     * null.
     */
    private RowItem.RowBuilder result = null;
    /**
     * Set in attach from the launch args. onSubpageCreate and isServerCheckRequired branch on its
     * runtime type.
     */
    private ScreenBase data;
    /**
     * Non-null only while an upload is pending. interrupt treats the task as a Thread.
     */
    private AsyncTask<? extends DeviceEntry<? extends StaticDevice>, ?, ?> loadTask = null;

    public static void launch(final Activity activity, final ResourceInt titleId, final ScreenBase data) {
        final ActivityHost builder = UiSubpageReflectionActivity.newBuilder(activity);
        // Stored under ARG_DATA_KEY, the key attach reads back.
        builder.putParcelable(ARG_DATA_KEY, data);
        UiSubpageReflectionActivity.startWithOptions(
                activity,
                ResultDetailSubpage.class,
                builder,
                titleId
        );
    }

    @Override
    protected final void onSubpageCreate() {
        AppConfig.connectSectionForHolder(this);
        RowItem.RowBuilder row = null;
        // Rows for an AlarmItem are built synchronously. Without a BluetoothDeviceModel instance
        // the row stays null.
        if (this.data instanceof AlarmItem) {
            final BluetoothDeviceModel model = BluetoothDeviceModel.getInstance();
            if (model != null) {
                row = model.createAdapter(
                        getThreadSafeContext(),
                        ((AlarmItem) this.data).getOptions()
                );
            }
        } else if (this.data instanceof SyncCycleItem) {
            // loadTask is assigned and started under the lock. The synchronized accept therefore
            // can never see a finished task before loadTask holds it and drop the result.
            synchronized (this) {
                final AsyncTask.SimpleAsyncTask task = ((SyncCycleItem) this.data).createUploadTask(
                        getThreadSafeContext(),
                        this,
                        this
                );
                this.loadTask = task;
                // A null task leaves no result. In both cases the return below skips the final
                // assignment, so accept alone supplies the row for a sync item.
                if (task == null) {
                    this.result = null;
                } else {
                    task.start();
                }
                return;
            }
        }
        // Reached for an AlarmItem or any other type. For types other than AlarmItem the row is
        // null.
        this.result = row;
    }

    @Override
    protected final void onSubpageLoaded() {
        final TextView title = (TextView) findViewInContent(ViewIds.resultTitle);
        final TextView subtitle = (TextView) CsRecyclerViewHeaderFooterContainer.findHeaderView(
                (CsRecyclerViewHeaderFooterContainer) findViewInContent(ViewIds.resultContainer),
                ViewIds.resultSubtitle
        );
        // Read once, so the subtitle and the adapter use the same row.
        final RowItem.RowBuilder finalValue = this.result;

        ViewUtils.setTextSafe(title, data.getTitle(getContext()));

        // No row, or a row without a title, hides the subtitle.
        final String headerInfo = (finalValue == null) ? null : finalValue.getTitle();
        ViewUtils.setVisibilityState(subtitle, StringUtils.hasText(headerInfo));
        ViewUtils.setTextSafe(subtitle, headerInfo);

        final RecyclerView recycler = (RecyclerView) findViewInContent(ViewIds.resultList);
        if (recycler != null) {
            recycler.setAdapter(
                    new SectionAdapter(
                            finalValue,
                            AppConfig.connectSectionForHolder(this)
                    )
            );
        }
    }

    @Override
    public final synchronized void accept(final Object key) {
        final AsyncTask task = this.loadTask;
        // Only the task currently held counts. A stale or interrupted task finds a different or
        // null loadTask and is ignored.
        if (key == task) {
            final DeviceEntry value = (DeviceEntry) task.get();
            RowItem.RowBuilder row = null;
            // Cleared before building the row, so a second delivery for the same task fails the
            // key check.
            this.loadTask = null;
            if (value != null) {
                row = DeviceEntry.buildSummaryRow(getThreadSafeContext(), value);
            }
            this.result = row;
            // Reports success only when a summary row was built. A null entry reports false.
            super.onResult(key, (row != null));
        }
    }

    @Override
    protected final int getLayoutResId() {
        return LayoutIds.resultDetailContent;
    }

    @Override
    protected final boolean isServerCheckRequired() {
        // Only AlarmItem data asks for the server check.
        return this.data instanceof AlarmItem;
    }

    @Override
    public final void interrupt() {
        // loadTask is cleared under the lock, so any later result fails the key check in accept.
        synchronized (this) {
            final Thread value = loadTask;
            loadTask = null;
            if (value != null) {
                value.interrupt();
            }
        }
        // The superclass interrupt runs after the lock is released.
        super.interrupt();
    }

    @Override
    public final void attach(final BaseSubpageActivity<?> context) {
        // data is assigned inside the argument. A missing parcelable gives null, which makes the
        // flag false.
        super.attachSync(context, (this.data = (ScreenBase) context.getArgs().getParcelable(ResultDetailSubpage.ARG_DATA_KEY)) instanceof SyncCycleItem);
    }

    @Override
    public final void cancel2() {
        // Refreshes the UI of the hosting activity.
        ScreenBase.refreshUi(getActivity());
    }
}
