/*
 * Abstract screen state that holds one result callback per load. load stores the callback and then
 * calls onLoad, notifyListener forwards results to it, and reset clears it before onReset, so
 * results sent after reset are dropped. These three methods synchronize on the instance, so a
 * reset cannot interleave with a delivery. The nested RetryableRequest builds a fresh request on
 * each attempt while getRetryDelay asks for a wait, cancelling any registered callback before each
 * wait.
 */
package app.chart.model;

import android.content.Context;

import java.io.InputStream;

import app.config.AppConfig;
import app.device.config.ParcelableState;
import app.water.setup.PanelBase;
import app.ui.subpage.AbstractDevicePage;
import app.resources.ids.StringIds;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.download.ResultCallback;
import app.model.RemovableException;
import app.net.operation.AttributeOperation;
import d.a.d.m.task.function.Processor;
import app.ui.value.TextValue;
import app.ui.worker.Interruptible;
import de.zentedor.tools.ui.BaseSubpageActivity;

public abstract class ScreenBase extends ParcelableState {
    private ResultCallback callback = null;

    public static final void refreshUi(final BaseSubpageActivity baseSubpageActivity) {
        // runOnUiThread lets callers on any thread post the message change to the activity's UI
        // thread, as Android requires for view updates.
        baseSubpageActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                baseSubpageActivity.setMessageResource(StringIds.refreshMessage);
            }
        });
    }

    public abstract AppConfig.ConnectSection.ConnectSettings.PageBase getConfig();

    protected abstract void onLoad(AbstractDevicePage<?> abstractDevicePage, ResourceContext resourceContext, boolean z);

    protected abstract void onReset();

    public abstract InputStream openStream(Context context, PanelBase panelBase);

    public abstract static class RetryableRequest<CallerType extends Interruptible, Output, Attributes> extends AttributeOperation<CallerType, Output, Attributes> {
        public interface Cancellable {
            void cancel2();
        }

        /**
         * Set by setCancelCallback and cleared by both cancelPending and cleanup, so each setting
         * is invoked at most once.
         */
        private Cancellable cancelCallback = null;

        RetryableRequest(Attributes attributes) {
            super(attributes);
        }

        final void cancelPending() {
            Cancellable cancellable = this.cancelCallback;
            // The field is cleared before cancel2 runs, so a cancel2 that leads to another
            // cancelPending finds nothing left to cancel.
            this.cancelCallback = null;
            if (cancellable != null) {
                cancellable.cancel2();
            }
        }

        @Override
        protected final void cleanup() {
            // Drops the callback without invoking it.
            this.cancelCallback = null;
            super.cleanup();
        }

        protected abstract Processor.CloseableProcessor<? super CallerType, Object, Output> createRequest(CallerType callerType, Attributes attributes) throws RemovableException, InterruptedException;

        // Repeats the request as long as the server asks for a delay.
        @Override
        protected final Output computeWith(CallerType callerType, Attributes attributes) throws RemovableException, InterruptedException {
            // A delay of zero or less returns the result at once. reset runs after every
            // attempt, including the last.
            Object obj;
            long retryDelay;
            do {
                // Each attempt builds a new request through createRequest.
                obj = attach(createRequest(callerType, attributes)).execute(callerType, this);
                reset();
                retryDelay = getRetryDelay((Output) obj);
                if (retryDelay > 0) {
                    // Only an attempt that asks for a delay cancels the registered callback; a
                    // final result leaves it in place.
                    cancelPending();
                    if (DebugLog.enabled) {
                        DebugLog.log(this, "Server is not ready. Wait " + retryDelay + " ms and make a new request...");
                    }
                    // The wait goes through the caller's Interruptible helper, and computeWith
                    // declares InterruptedException, which ends the loop if it is raised.
                    Interruptible.InterruptibleHelper.sleep(callerType, retryDelay);
                }
            } while (retryDelay > 0);
            return (Output) obj;
        }

        protected abstract long getRetryDelay(Output output);

        public final void setCancelCallback(Cancellable cancellable) {
            this.cancelCallback = cancellable;
        }
    }

    public abstract String getSubtitle(Context context);

    public abstract TextValue getTextValue();

    public abstract String getTitle(Context context);

    public abstract PanelBase getKind();

    public final synchronized void load(AbstractDevicePage<?> abstractDevicePage, ResourceContext resourceContext, ResultCallback resultCallback, boolean z) {
        // Replaces any earlier callback, and onLoad runs while the lock is held.
        this.callback = resultCallback;
        onLoad(abstractDevicePage, resourceContext, z);
    }

    public final synchronized void reset() {
        this.callback = null;
        onReset();
    }

    protected final synchronized void notifyListener(Object obj, boolean z) {
        ResultCallback resultCallback = this.callback;
        // With no callback, whether before load or after reset, the result is dropped.
        if (resultCallback != null) {
            resultCallback.onResult(obj, z);
        }
    }
}
