/*
 * Shows a dialog-style view with two texts while a pluggable Loader runs its work on a
 * SimpleAsyncTask held in a SimpleActivityResultFragment, then lets the Loader turn the value into
 * an activity result. LoaderOptions is the Parcelable request: buildResult puts it in the launch
 * extras under OPTIONS_KEY, and onCreate2 keeps it in a ReportPhaseState holder so that
 * recreations reuse the same instance and loader. When the task finishes, accept moves to the UI
 * thread and calls deliver. A null value or a back press goes through loadAndDeliver and ends with
 * RESULT_CANCELED. The loader's own state is saved to a Bundle under STATE_KEY and restored from
 * it.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.lib.core.data.ReportPhaseState;
import app.data.model.ResourceActivity;
import app.data.model.ResourceContext;
import app.net.operation.AsyncTask.SimpleAsyncTask;
import d.a.d.m.task.function.Processor;
import app.ui.worker.SimpleResultFragment.SimpleActivityResultFragment;
import app.core.storage.Consumer;
import app.text.model.CompositeText;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultDispatch;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultLoaderActivity extends CsReflectedActivity.ActivityBase implements Consumer<SimpleActivityResultFragment<SimpleAsyncTask<Object>, Object>> {

    /**
     * The three keys share the class's simple-name prefix and differ only in their last letter.
     */
    private static final String KEY_PREFIX = ClassNames.simpleName(ResultLoaderActivity.class) + "_";

    private static final String OPTIONS_KEY = KEY_PREFIX + 'b';
    private static final String FUTURE_KEY = KEY_PREFIX + 'f';
    private static final String STATE_KEY = KEY_PREFIX + 's';

    /**
     * Taken from the options in onCreate2; the same instance builds the task callback and receives
     * the result.
     */
    private Loader<Object> loader;
    private boolean cancelable = true;

    @Override
    protected final boolean isDismissable() {
        // An activity that is already finishing is left to the base behaviour and does not report
        // a cancel.
        if (isFinishing()) {
            return super.isDismissable();
        }

        if (cancelable) {

            final boolean recreating = super.isDismissable();
            // A back press while cancelable reports a cancel through loadAndDeliver(true), but the
            // base class's return value is kept.
            loadAndDeliver(true);
            return recreating;
        } else {

            // When not cancelable, the back press is only logged and nothing is delivered.
            if (DebugLog.enabled) {
                DebugLog.log(this, "onBackPressed clicked, but not cancelable");
            }
            return true;
        }
    }

    @Override
    protected final void onCreate2(final ResourceActivity savedState) {
        super.onCreate2(savedState);

        if (isTopLevel()) {
            // A top-level launch starts with result code 0 (RESULT_CANCELED), so finishing before
            // delivery reports a cancel.
            setResultCodeOnly(0);
        }

        LoaderOptions options;
        {
            final ReportPhaseState.Holder<LoaderOptions> holder;
            if (savedState != null) {
                holder = savedState.getComponentByName(OPTIONS_KEY);
            } else {
                holder = null;
            }

            // The holder's options win over the extras, so a recreated activity shares its loader
            // with the running task.
            options = holder != null ? holder.get() : null;
            if (options == null) {

                options = getActivityParams().getParcelable(OPTIONS_KEY);
                if (holder != null) {
                    // The holder exists but is empty, so it is filled rather than added a second
                    // time.
                    holder.set(options);
                } else {
                    getOrAddComponentByName(OPTIONS_KEY, ReportPhaseState.Holder.of(options));
                }
            }
        }

        cancelable = options.cancelable;
        loader = (Loader<Object>) options.loader;

        if (savedState != null) {
            final Bundle state = savedState.getBundleOrNull(STATE_KEY);

            if (state != null) {
                // The loader's state is restored before the view and the task are set up below.
                loader.restoreState(state);
            }
        }

        setContentView(ViewUtils.createDialogView(getContext(), CompositeText.markLocaleAware(options.primaryStyle), CompositeText.markLocaleAware(options.secondaryStyle)));

        final SimpleActivityResultFragment<SimpleAsyncTask<Object>, Object> frag;
        // A restored fragment keeps its running task; a new task is created only when none was
        // saved, so a recreation does not restart the load.
        if (savedState != null) {
            frag = savedState.getComponentByName(FUTURE_KEY);
        } else {
            frag = null;
        }

        (frag != null ? frag : getOrAddComponentByName(FUTURE_KEY,
                SimpleActivityResultFragment.of(Object.class, new SimpleAsyncTask<>(loader.createCallback(getThreadSafeContext())))))
                .addListenerAndStart(this);
    }

    private void deliver(final Object data) {
        if (!isFinishing()) {

            // A null value is treated as a cancel with userCanceled false and is never passed to
            // the loader.
            if (data == null) {
                loadAndDeliver(false);
            } else {

                AtomicReference<IntentResult> deliver = null;
                // Only a top-level activity gives the loader a receiver for result data; otherwise
                // the loader gets null and the activity just finishes.
                if (isTopLevel()) {
                    deliver = new AtomicReference<>(null);
                }

                // The loader returns the result code and may put result data into the receiver.
                final int result = loader.loadResult(getActivity(), data, deliver);

                if (deliver != null) {
                    setResultDataAndFinish(result, deliver.get());
                } else {
                    finish2();
                }
            }
        }
    }

    private final void loadAndDeliver(final boolean userCanceled) {
        if (!isFinishing()) {

            if (isTopLevel()) {

                // A CancelableLoader can still supply result data on cancel; the flag tells it
                // whether the user backed out (true) or the load returned null (false).
                if (loader instanceof Loader.CancelableLoader) {
                    final AtomicReference<IntentResult> deliver = new AtomicReference<>(null);
                    ((Loader.CancelableLoader) loader).loadInto(getActivity(), deliver, userCanceled);

                    setResultDataAndFinish(Activity.RESULT_CANCELED, deliver.get());
                } else {
                    setResultDataAndFinish(Activity.RESULT_CANCELED, null);
                }
            } else {
                finish2();
            }
        }
    }

    @Override
    protected final void onSaveState(final Bundle2 outState) {
        super.onSaveState(outState);
        // If saveState returns null nothing is written, and onCreate2 then skips restoreState.
        final Bundle state = loader.saveState();

        if (state != null) {
            outState.putBundle(STATE_KEY, state);
        }
    }

    @Override
    public final void accept(final SimpleActivityResultFragment<SimpleAsyncTask<Object>, Object> fragment) {
        final Object result = fragment.getDataOrPrompt(getActivity());

        // deliver works on the activity, so it is posted to the UI thread instead of running in
        // the fragment's callback.
        runOnUi(() -> deliver(result));
    }

    public static final class LoaderOptions extends ResultDispatch.ResultHolder implements Parcelable {

        public static final Parcelable.Creator<LoaderOptions> CREATOR = new Parcelable.Creator<LoaderOptions>() {

            public final LoaderOptions createFromParcel(final Parcel parcel) {
                return new LoaderOptions(parcel);
            }

            public final LoaderOptions[] newArray(final int size) {
                return new LoaderOptions[size];
            }
        };

        /**
         * Must also be Parcelable: the public constructor requires this through its intersection
         * type, and writeToParcel casts to it.
         */
        private final Loader<?> loader;
        private CompositeText primaryStyle;
        private CompositeText secondaryStyle;
        private boolean cancelable;

        private LoaderOptions(final Parcel parcel) {
            // The read order matches writeToParcel: primary text, secondary text, the cancelable
            // flag, then the loader.
            primaryStyle = CompositeText.readNonNull(parcel);
            secondaryStyle = CompositeText.readNonNull(parcel);
            cancelable = ParcelUtils.readFlag(parcel);
            loader = ParcelUtils.readRequiredParcelable(parcel);
        }

        public <E extends Loader<?> & Parcelable> LoaderOptions(final E loader) {
            this.loader = loader;
            primaryStyle = null;
            secondaryStyle = null;
            cancelable = true;
        }

        public final LoaderOptions setNotCancelable() {
            cancelable = false;

            return this;
        }

        public final LoaderOptions setSecondaryStyleRes(final int text) {
            // Resource id 0 clears the text instead of creating an empty CompositeText;
            // setPrimaryStyleRes does the same.
            return setSecondaryStyle(text != 0 ? new CompositeText().appendResId(text) : null);
        }

        public final LoaderOptions setSecondaryStyle(final CompositeText text) {
            secondaryStyle = text;
            return this;
        }

        public final LoaderOptions setPrimaryStyleRes(final int text) {
            return setPrimaryStyle(text != 0 ? new CompositeText().appendResId(text) : null);
        }

        public final LoaderOptions setPrimaryStyle(final CompositeText text) {
            primaryStyle = text;
            return this;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            CompositeText.writeNonNull(dest, primaryStyle);
            CompositeText.writeNonNull(dest, secondaryStyle);
            ParcelUtils.writeBoolean(dest, cancelable);
            // The loader is written together with its class, so the concrete type can be rebuilt
            // when it is read.
            ParcelUtils.writeParcelableWithClass(dest, (Parcelable) loader);
        }

        @Override
        public final ActivityHost buildResult(final Context context) {
            final ActivityHost result = CsReflectedActivity.SimpleActivity.OsLowTransparent.newLaunchRequest(context, ResultLoaderActivity.class);

            result.putExtra(OPTIONS_KEY, this);

            return result;
        }
    }

    public interface Loader<E> {

        /**
         * Builds the work that the background task runs, given the activity's thread-safe context.
         */
        Processor.CloseableProcessor<? super SimpleAsyncTask<E>, ? super Object, ? extends E> createCallback(final ResourceContext context);

        /**
         * Returns the result code for the activity; the receiver is null when the activity is not
         * top-level.
         */
        int loadResult(final DialogHost caller, final E result, final AtomicReference<IntentResult> receiver);

        void restoreState(final Bundle state);

        Bundle saveState();

        interface CancelableLoader<E> extends Loader<E> {

            /**
             * loseResult receives the userCanceled flag from loadAndDeliver.
             */
            void loadInto(final DialogHost caller, final AtomicReference<IntentResult> deliveryReceiver, final boolean loseResult);
        }
    }
}
