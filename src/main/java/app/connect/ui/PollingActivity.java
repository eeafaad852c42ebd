/*
 * Shows a waiting page that runs an access point's disconnect command batch, then unbinds from the
 * network and deletes the network named at launch before closing. The launch helpers build the
 * batch with batchFor from the disconnect command kind and a CommandPrefix, and pass the network
 * name as text. When the base load task reports readiness, onReadyChanged runs connectOnce and
 * starts a poll task, and that task's onLoaded ends the page. connectOnce acts a single time,
 * guarded by a flag kept across recreation.
 */
package app.connect.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import app.config.AppConfig.ConnectSection.ConnectSettings.WifiAp.DisconnectCmdParser;
import app.chart.model.WifiShareCredentials;
import app.core.Delays;
import app.core.StringUtils;
import app.core.storage.Consumer;
import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.ResourceActivity;
import app.data.resource.ResourceRegistry;
import app.device.config.CommandPrefix;
import app.net.binding.WifiNetworks;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.support.ResultData;

public final class PollingActivity
        extends BaseFlowActivity
        implements Delays.Loader.Listener, Consumer<Object> {
    private static final int taskKey2 = ViewIds.taskId2;

    private static final int textKey = ViewIds.textId;
    private static final int activeKey = ViewIds.activeId;

    /**
     * pollTask exists only after readiness or recovery. pendingUrl holds the network name passed
     * under textKey. started guards connectOnce.
     */
    private Delays.Loader pollTask = null;
    private String pendingUrl = null;
    private boolean started = false;

    /**
     * isLast becomes the base class's finished flag through createIntent.
     */
    private static final void launchIntent(Context host, int authVersion,
                                            CommandPrefix prefix,
                                            String networkName, boolean isLast) {
        ActivityHost intent = BaseFlowActivity.createIntent(host,
                DisconnectCmdParser.batchFor(authVersion, prefix), isLast);
        intent.putString(textKey, networkName);

        CsReflectedActivity.SimpleActivity.start(host, PollingActivity.class, intent);
    }

    public static final void startFromRequest(Context host,
                                               ConnectFlowActivity.PendingRequest request, boolean isLast) {
        WifiShareCredentials list = request.getRequest();
        // The access point's disconnect command kind serves as the authVersion of the batch.
        int id = list.getDeviceKind().getWifiAp().getDisconnectCmds();

        launchIntent(host, id, request.getSession(), list.getSsid(), isLast);
    }

    public static final void startForResult(Activity host, int request,
                                             int authVersion,
                                             CommandPrefix prefix,
                                             String networkName, boolean isLast,
                                             ResultData helper) {
        ActivityHost intent = BaseFlowActivity.createIntent(host,
                DisconnectCmdParser.batchFor(authVersion, prefix), isLast);
        intent.putString(textKey, networkName);
        // Unlike launchIntent, this path also applies helper to the intent and starts the page for
        // a result under request.
        ActivityDelegate.applyHelperState(intent, helper);

        CsReflectedActivity.SimpleActivity.startForResult(host, PollingActivity.class, request, intent);
    }

    public static final void startForResultFromRequest(Activity host,
                                                        int request, ConnectFlowActivity.PendingRequest pending,
                                                        boolean isLast, ResultData helper) {
        WifiShareCredentials list = pending.getRequest();
        int id = list.getDeviceKind().getWifiAp().getDisconnectCmds();

        startForResult(host, request, id, pending.getSession(), list.getSsid(), isLast, helper);
    }

    @SuppressLint("MissingPermission")
    private final void connectOnce() {
        // onReadyChanged and onFinish2 both call this, and started makes the work happen once.
        // onSaveState keeps the flag, so a recreated page does not repeat it.
        if (this.started == false) {
            this.started = true;
            Context context = getContext();

            WifiNetworks.unbindNetwork(context);

            // Deletion is skipped when no network name was passed.
            if (StringUtils.isNotEmpty(pendingUrl)) {
                WifiNetworks.deleteNetworkBySsid(context, pendingUrl, true);
            }
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    protected final void onCreate2(ResourceActivity registry) {
        super.onCreate2(registry);

        if (registry != null)
            started = registry.getBoolean(activeKey);

        ResourceRegistry factory = (registry == null) ? null :
                registry.getRegistry();
        if (factory != null) {
            pollTask = (Delays.Loader) factory.find(taskKey2);
        }

        // A new load task is built only when neither task was recovered from the registry.
        if ((loadTask == null) && (pollTask == null))
            initLoadTask();

        // The page listens to the load task only while no poll task exists. After recreation with
        // a recovered poll task, only the poll task's listener is added, although the load task is
        // still started.
        if (loadTask != null) {
            if (pollTask == null) {
                loadTask.addListener(this);
            }

            loadTask.start();
        }

        if (pollTask != null) {
            pollTask.addListener(this);
            pollTask.start();
        }

        // pendingUrl is set from the launch extras on every creation, so it is available again
        // after recreation.
        pendingUrl = getActivityParams().getString(textKey);
    }

    @Override
    protected final void onFinish2() {
        // Finishing also runs connectOnce, so the unbind and delete happen even if readiness never
        // arrived. A top-level page then reports OK.
        connectOnce();

        if (isTopLevel())
            this.setResultCodeOnly(Activity.RESULT_OK);

        super.onFinish2();
    }

    /**
     * The retained poll task outlives the page, so the page stops listening; a recreated page adds
     * itself again.
     */
    @Override
    protected final void onDestroy2() {
        if (pollTask != null)
            pollTask.removeListener(this);

        super.onDestroy2();
    }

    @Override
    protected final void onSaveState(Bundle2 to) {
        super.onSaveState(to);

        to.putBoolean(activeKey, started);
    }

    /**
     * Any load completion from the poll task closes the page.
     */
    @Override
    public final void onLoaded(Object field) {
        finish2();
    }

    @Override
    final void applyTitle() {
        setContentLayout(ViewIds2.pollLayout);
    }

    @Override
    @SuppressLint("MissingPermission")
    final void onReadyChanged(boolean ready) {
        // The ready value is not checked: either outcome runs connectOnce and, if no poll task
        // exists yet, starts one.
        connectOnce();

        if (pollTask == null) {
            // The poll task is created only once, with a 5000 ms timeout policy. Its onLoaded
            // callback closes the page.
            Delays.Timeout policy = new Delays.Timeout(5000L)
                    .build();

            pollTask = getOrAddComponent(taskKey2, new Delays.Loader().setPolicy(policy));
            pollTask.addListener(this);
            pollTask.start();
        }
    }

    @Override
    public final void onProgress(Object field) {
        // Ignore
    }
}
