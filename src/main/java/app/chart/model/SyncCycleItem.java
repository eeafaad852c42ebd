/*
 * Loads a device entry for a page in the background. onLoad builds an UploadTask inside a
 * SimpleAsyncTask, with this record as both consumer and result listener, and starts it. accept
 * then stores the finished task's entry and notifies listeners, while onReset drops and interrupts
 * the running task. Building the task moves any pending batch and refresh flag out of the record's
 * payload, so each is used by one upload only.
 */
package app.chart.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.device.config.CommandBatch;
import app.device.config.CommandPrefix;
import app.device.config.DataListLoader;
import app.device.config.ConfigModel;
import app.device.config.KeyListQuery;
import app.device.config.StateRecord;
import app.water.setup.PanelBase;
import app.water.setup.ResultListener;
import app.ui.subpage.AbstractDevicePage;
import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;
import app.resources.ids.StringIds;
import de.zentedor.tools.ui.support.ValidationException;
import app.core.Session;
import app.core.StringUtils;
import app.core.storage.Consumer;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.model.RemovableException;
import app.net.operation.AsyncTask;
import d.a.d.m.task.function.Processor;
import app.ui.value.TextValue;

import java.io.InputStream;

public final class SyncCycleItem extends StateRecord implements Consumer<Object>, ResultListener {
    public static final Parcelable.Creator<SyncCycleItem> CREATOR = new Parcelable.Creator<SyncCycleItem>() {
        @Override
        public final SyncCycleItem createFromParcel(Parcel parcel) {
            return new SyncCycleItem(parcel);
        }

        @Override
        public final SyncCycleItem[] newArray(int size) {
            return new SyncCycleItem[size];
        }
    };
    /**
     * Current background task, or null when idle; accept matches completions against this
     * reference by identity.
     */
    private AsyncTask.SimpleAsyncTask<? extends DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice>> uploadTask;
    /**
     * Result of the last matching completion; it stays null until then and may be null if the task
     * returned null.
     */
    private DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice> entry;
    /**
     * Set by onResult once the created entry reports a result.
     */
    private boolean finished;

    private SyncCycleItem(Parcel parcel) {
        super(parcel);
        this.uploadTask = null;
        this.entry = null;
        this.finished = false;
    }

    public SyncCycleItem(PageBase pageBase, CommandPrefix commandPrefix) {
        super(pageBase, commandPrefix);
        this.uploadTask = null;
        this.entry = null;
        this.finished = false;
    }

    @SuppressLint({"MissingPermission", "SwitchIntDef"})
    public final AsyncTask.SimpleAsyncTask<? extends DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice>> createUploadTask(ResourceContext resourceContext, Consumer<Object> consumer, ScreenBase.RetryableRequest.Cancellable cancellable) {
        // This record is passed both as the state source and as the listener the new entry
        // registers. The UploadState is built here, so the payload is consumed when the task is
        // created, not when it starts.
        ScreenBase.RetryableRequest retryableRequest = new UploadTask(resourceContext, this, this);
        retryableRequest.setCancelCallback(cancellable);
        AsyncTask.SimpleAsyncTask simpleAsyncTask = new AsyncTask.SimpleAsyncTask(retryableRequest);
        simpleAsyncTask.register(consumer);
        return simpleAsyncTask;
    }

    public static final class UploadTask extends ScreenBase.RetryableRequest<Session, DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice>, UploadTask.UploadState> {

        public UploadTask(ResourceContext resourceContext, SyncCycleItem cycleItem, ResultListener resultListener) {
            super(new UploadState(resourceContext, cycleItem, resultListener));
        }

        @Override
        protected final Processor.CloseableProcessor<? super Session, Object, DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice>> createRequest(Session session, UploadState uploadState) throws RemovableException, InterruptedException {
            // A batch queued before this run is sent first
            if (uploadState.pendingResult != null) {
                cancelPending();
                // send may give null, in which case no query runs and reset is skipped.
                KeyListQuery send = uploadState.pendingResult.send(uploadState.cycle);
                if (send != null) {
                    ((KeyListQuery) attach(send)).call(session);
                    if (DebugLog.enabled) {
                        DebugLog.log(this, "upload succeeded");
                    }
                    reset();
                }
                // Cleared whether or not a query ran, so later createRequest calls on this state
                // do not send the batch again.
                uploadState.pendingResult = null;
            }
            boolean refresh = false;
            // The refresh flag is consumed here: only the first createRequest on this state passes
            // true to the loader.
            if (uploadState.hasPending) {
                uploadState.hasPending = false;
                refresh = true;
            }
            DeviceTimeUtils.DeviceEntry entry = ValidationException.requireNonNullValue(DeviceTimeUtils.StaticDevice.createDevice(null, uploadState.details));
            // With the listener supplied by createUploadTask, the entry's results reach the
            // SyncCycleItem's onResult.
            entry.register(uploadState.listener);
            return new DataListLoader(uploadState.cycle, uploadState.dataSource, entry, refresh);
        }

        @Override
        protected final long getRetryDelay(DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice> deviceEntry) {
            // Entries with the extra flag get a 10000 ms (10 s) retry delay, and all others get 0 (no retry).
            return ConfigModel.hasExtraFlag(deviceEntry) ? 10000 : 0;
        }

        /**
         * Snapshot taken when the task is constructed. The context, page header and command prefix
         * are copied, while the refresh flag and pending batch are moved out of the record's
         * payload.
         */
        private static final class UploadState {
            private final ResourceContext cycle;
            private final PageBase details;
            private final CommandPrefix dataSource;
            private boolean hasPending;
            private CommandBatch pendingResult;
            private final ResultListener listener;

            UploadState(ResourceContext resourceContext, SyncCycleItem syncCycleItem, ResultListener resultListener) {
                this.cycle = resourceContext;
                this.details = syncCycleItem.header;
                this.dataSource = syncCycleItem.config;
                // Reading and clearing valid together means a task built later sees no refresh
                // request.
                if (syncCycleItem.payload.valid) {
                    syncCycleItem.payload.valid = false;
                    this.hasPending = true;
                } else {
                    this.hasPending = false;
                }
                this.pendingResult = syncCycleItem.payload.entry;
                // Clearing the payload hands the batch to this state alone; a batch set afterwards
                // through setPendingResult waits for the next task.
                syncCycleItem.payload.entry = null;
                this.listener = resultListener;
            }
        }
    }

    public final CommandPrefix getDataSource() {
        return config;
    }

    @Override
    public final DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice> getKind() {
        return this.entry;
    }

    /**
     * A queued batch is sent at the start of the next created upload, before its data load.
     */
    public final void setPendingResult(CommandBatch commandBatch) {
        payload.entry = commandBatch;
    }

    @Override
    public final synchronized void accept(Object obj) {
        AsyncTask asyncTask = this.uploadTask;
        if (obj == asyncTask) {
            this.entry = (DeviceTimeUtils.DeviceEntry) asyncTask.get();
            this.uploadTask = null;
            // Listeners get the task and a success flag that is true only when a non-null entry
            // came back.
            notifyListener(obj, this.entry != null);
        }
    }

    @Override
    public final TextValue getTextValue() {
        return TextValue.ofResource(header.getTitleId());
    }

    @Override
    public final void onResult(Object obj) {
        this.finished = true;
    }

    @Override
    public final PageBase getConfig() {
        return header;
    }

    @Override
    public final String getTitle(Context context) {
        return StringUtils.getString(context, header.getTitleId());
    }

    @Override
    public final String getSubtitle(Context context) {
        return StringUtils.getString(context, StringIds.syncSubtitle);
    }

    @Override
    protected final void onReset() {
        // The field is cleared before the interrupt, so a late completion from this task no longer
        // matches in accept.
        Thread thread = this.uploadTask;
        // SimpleAsyncTask is assignable to Thread, so the saved reference is stopped with an
        // ordinary thread interrupt.
        this.uploadTask = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    protected final void onLoad(AbstractDevicePage<?> abstractDevicePage, ResourceContext resourceContext, boolean refresh) {
        // Any earlier task reference is replaced here. Its completion is then ignored by the
        // identity check in accept.
        this.uploadTask = createUploadTask(resourceContext, this, abstractDevicePage);
        AsyncTask.SimpleAsyncTask<? extends DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice>> simpleAsyncTask = this.uploadTask;
        if (simpleAsyncTask == null) {
            notifyListener(null, false);
        } else {
            // Starting after the field is set means even an immediate completion matches in
            // accept.
            simpleAsyncTask.start();
        }
    }

    @Override
    public final InputStream openStream(Context context, PanelBase panelBase) {
        DeviceTimeUtils.DeviceData data;
        // A stream is returned only for a DeviceEntry whose config is a StaticDevice; any other
        // panel, including null, yields null.
        if (panelBase instanceof DeviceTimeUtils.DeviceEntry) {
            data = ((DeviceTimeUtils.DeviceEntry) panelBase).getConfig();
            if (data instanceof DeviceTimeUtils.StaticDevice) {
                return ((DeviceTimeUtils.StaticDevice) data).openStream(context);
            }
        }
        return null;
    }
}
