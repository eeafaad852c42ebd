/*
 * Runs a page around one load task built from a CommandBatch passed in the launch intent.
 * createIntent packs the batch and a finished flag. onCreate2 reads them back, calls applyTitle,
 * and on recreation recovers the earlier load task from the registry under taskKey. initLoadTask
 * sends the batch and then either ends the page or registers the resulting task. The task's events
 * arrive through accept, which turns them into onReadyChanged calls.
 */
package app.connect.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import app.core.storage.Consumer;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.ResourceActivity;
import app.data.resource.ResourceRegistry;
import app.device.config.CommandBatch;
import app.device.config.KeyListQuery;
import app.resources.ids.ViewIds;
import app.ui.worker.SimpleResultFragment;

import de.zentedor.tools.ui.CsReflectedActivity;

abstract class BaseFlowActivity
        extends CsReflectedActivity.Page
        implements Consumer<Object> {
    /**
     * taskKey names the load task component in the registry, while sessionKey and flagKey name the
     * intent extras written by createIntent and read by onCreate2.
     */
    private static final int taskKey = ViewIds.dataId;
    private static final int sessionKey = ViewIds.entryId;
    private static final int flagKey = ViewIds.flagId;

    protected CommandBatch sessionProvider;
    private boolean finished = false;

    protected SimpleResultFragment.SimpleActivityResultFragment<?, Object> loadTask = null;

    @Override
    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * canFinish is stored under flagKey and becomes the value isFinished returns once onCreate2
     * has read it.
     */
    static final ActivityHost createIntent(Context host, CommandBatch provider, boolean canFinish) {
        ActivityHost intent = new ActivityHost(host, CsReflectedActivity.SimpleActivity.OsLowTransparent.class);
        intent.putParcelable(sessionKey, provider);
        intent.putBoolean(flagKey, canFinish);

        return intent;
    }

    abstract void applyTitle();

    @SuppressLint("MissingPermission")
    final void initLoadTask() {
        // A null query from send ends the page at once, and no load task is registered, so
        // loadTask stays null.
        KeyListQuery query = sessionProvider.send(getThreadSafeContext());
        if (query == null)
            finish2();
        else {
            this.loadTask = getOrAddComponent(taskKey, SimpleResultFragment.SimpleActivityResultFragment.ofCallback(query));
        }
    }

    abstract void onReadyChanged(boolean isReady);

    @Override
    protected void onCreate2(ResourceActivity registry) {
        super.onCreate2(registry);

        BundleAccessor intent = getActivityParams();
        finished = intent.getBoolean(flagKey);
        sessionProvider = (CommandBatch) intent.getParcelable(sessionKey);

        applyTitle();

        // A null registry means a fresh start. With a saved registry, the load task made before
        // recreation is looked up under taskKey so that loadTask points at it again instead of a
        // new one being built.
        ResourceRegistry factory = (registry == null) ? null :
                registry.getRegistry();
        if (factory != null) {
            loadTask = (SimpleResultFragment.SimpleActivityResultFragment<?, Object>) factory.find(taskKey);
        }
    }

    @Override
    public void accept(Object field) {
        // Only the load task's events count. Ready means getDataOrPrompt returned a non-null
        // value. The task reports on its own thread, so the page hears of it on the UI thread.
        if (field == loadTask)
            runOnUi(() -> onReadyChanged((loadTask.getDataOrPrompt(getActivity()) != null)));
    }
}
