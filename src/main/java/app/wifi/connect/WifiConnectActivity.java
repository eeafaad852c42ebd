/*
 * Runs a Wi-Fi connect attempt as a hosted activity and returns the resulting network binding to
 * the caller. The static entry points wrap a ConnectRequest in the host intent and put it behind a
 * fine location permission request; onCreate reads it back. connectIfReady then moves the state
 * field through a location check, a Wi-Fi check and the connect step, stopping at a dialog
 * whenever a check fails. The ScanStateTracker task reports through onStateUpdated, which either
 * finishes with RESULT_OK and the binding or shows a retry dialog. Dialog and settings answers
 * return through onActivityResult and re-enter the same steps, and onDestroy2 removes the network
 * of a secure request that did not end with RESULT_OK.
 */
package app.wifi.connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.IntentFactory;
import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.DebugLog;
import app.data.model.LocationUtils;
import app.data.model.PermissionUtils;
import app.data.model.ResourceActivity;
import app.data.model.ResourceInt;
import app.data.model.VersionCheck;
import wifi.ConnectKeys;
import wifi.WifiLayouts;
import app.net.binding.NetworkBinding;
import app.net.binding.WifiNetworks;
import app.wifi.scan.ScanStateTracker;
import app.wifi.scan.WifiConnector;

import de.zentedor.tools.ui.CsFitsSystemWindowsRelativeLayout;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.IntentPermissionActivity;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultData;
import de.zentedor.tools.ui.support.ValidationException;

public final class WifiConnectActivity extends CsReflectedActivity.Delegate implements WifiConnector.StateListener {

    /**
     * Supplies what the activity needs from the caller: connect options, the secure flag, the
     * resource IDs for the location and Wi-Fi dialogs and the error icon, and the status and hint
     * texts. It is Parcelable so it can travel in the host intent and be read back in onCreate.
     */
    public interface ConnectRequest extends Parcelable {
        WifiConnector.Options getConnectOptions();

        boolean isSecure();

        int getTitleRes();

        int getMessageRes();

        int getIconRes();

        int getActionRes();

        int getErrorRes();

        /**
         * Called on every task state change; a null result on an intermediate state leaves the
         * status line unchanged, while the text for TASK_STATE_DONE goes to a toast or to the
         * error dialog.
         */
        String getStatusMessage(Context ctx, ScanStateTracker task, WifiConnector.Options o, int state);

        String getHint(Context ctx);
    }

    private static final PermissionUtils.Permission locationPermission = PermissionUtils.Permission.permissionAccessFineLocation;
    /**
     * Extra key for the request in the host intent; distinct from the requestKey parameter of
     * requestPermissionAndConnect, which is the caller's request code.
     */
    private static final int requestKey = ConnectKeys.request;
    /**
     * Keys of the retained task component and of the saved connected flag.
     */
    private static final int connectingKey = ConnectKeys.task, autoConnectKey = ConnectKeys.connected;
    private static final int stateKey = ConnectKeys.state;
    private static final int messageKey = ConnectKeys.message;
    /**
     * Key of the NetworkBinding that onStateUpdated puts into a successful result and
     * findWifiState reads.
     */
    private static final int resultKey = ConnectKeys.result;

    /**
     * Builds the host intent and stores the request in it, then passes it to
     * IntentPermissionOptions with the location permission, so its result is dispatched to the
     * calling activity under the given request code with resultData.
     */
    public static final void requestPermissionAndConnect(Activity a, int requestKey, ConnectRequest request, ResultData resultData) {
        final ActivityHost host = createHost(a);
        storeRequest(host, request);
        new IntentPermissionActivity.IntentPermissionOptions().addPermission(locationPermission).fromFragment(host).dispatchResult(a, requestKey, resultData);
    }

    /**
     * Same as requestPermissionAndConnect, with the request code resolved from a ResourceInt
     * against the activity.
     */
    public static final void connectForResult(Activity a, ResourceInt requestKey, ConnectRequest request, ResultData resultData) {
        requestPermissionAndConnect(a, requestKey.get(a), request, resultData);
    }

    @Override
    public final void onStateUpdated(Object taskKey, int taskState) {
        // Only events of this activity's own task are handled; any other task key is ignored.
        if (taskKey == connection) {
            // The connected flag is set before branching, so it is saved even when the outcome is
            // the error dialog.
            if (taskState == TASK_STATE_DONE) {
                connected = true;
                final String message = request.getStatusMessage(getContext(), connection, request.getConnectOptions(), taskState);
                // A ready task ends the activity with RESULT_OK and the task's binding under
                // resultKey; otherwise STATE_WAIT_DIALOG keeps connectIfReady idle while the
                // dialog answered as DIALOG_CONNECT_ERROR is open.
                if (connection.isReady()) {
                    ViewUtils.showToastText(getActivity(), message, Toast.LENGTH_SHORT);
                    IntentResult result = IntentResult.createEmpty();
                    result.putParcelable(resultKey, connection.getBinding());
                    setResultDataAndFinish(Activity.RESULT_OK, result);
                } else {
                    state = STATE_WAIT_DIALOG;
                    ((MessageDialog) new MessageDialog().setMessage(message).setIcon(request.getIconRes()).build()).show(getActivity(), DIALOG_CONNECT_ERROR, DialogResult.STANDARD);
                }
            } else if (messageView != null) {
                // Intermediate states only update the status line, and only in the scan layout
                // where messageView exists.
                final String message = request.getStatusMessage(getContext(), connection, request.getConnectOptions(), taskState);
                if (message != null) {
                    setTextOnUi(messageView, message);
                }
            }
        }
    }

    @Override
    protected final boolean onActivityResult(int requestCode, int resultCode, IntentResult intentResult) {
        // Handles the answers of the dialogs and settings screens opened by this class; any other
        // request code goes to super.
        switch (requestCode) {
            case DIALOG_CONNECT_ERROR: {
                // OK retries with the existing task; any other answer calls finish2.
                if (resultCode == Activity.RESULT_OK) {
                    resetAndRetry();
                } else {
                    finish2();
                }
                return true;
            }
            case DIALOG_LOCATION_ERROR: {
                if (resultCode == Activity.RESULT_OK) {
                    // OK opens the location settings, whose return is handled as DIALOG_SETTINGS.
                    DialogHost.startActivityForResult(getActivity(), DIALOG_SETTINGS, IntentFactory.createLocationSettingsIntent());
                } else {
                    finish2();
                }
                return true;
            }
            case DIALOG_SETTINGS: {
                // Returning from either settings screen restarts the checks at location whatever
                // the result code, so if nothing was switched on, the matching dialog appears
                // again.
                state = STATE_CHECK_LOCATION;
                connectIfReady(request);
                return true;
            }
            case DIALOG_WIFI_ERROR: {
                if (resultCode == Activity.RESULT_OK) {
                    // Same as the location case, but opens the Wi-Fi settings.
                    DialogHost.startActivityForResult(getActivity(), DIALOG_SETTINGS, IntentFactory.createWifiSettingsIntent(true));
                } else {
                    finish2();
                }
                return true;
            }
        }
        return super.onActivityResult(requestCode, resultCode, intentResult);
    }

    /**
     * Request codes for the dialogs and settings screens, matched in onActivityResult.
     */
    private static final int DIALOG_CONNECT_ERROR = 1;
    private static final int DIALOG_LOCATION_ERROR = 2;
    private static final int DIALOG_SETTINGS = 3;
    private static final int DIALOG_WIFI_ERROR = 4;

    /**
     * Steps of connectIfReady; STATE_WAIT_DIALOG has no case there, so nothing runs while a dialog
     * is pending.
     */
    private static final int STATE_CHECK_LOCATION = 0;
    private static final int STATE_WAIT_DIALOG = 1;
    private static final int STATE_CHECK_WIFI = 2;
    private static final int STATE_CONNECT = 3;

    // Task state reported once the connect attempt has finished
    private static final int TASK_STATE_DONE = 5;

    /**
     * Read from the activity params in onCreate; every later step uses it.
     */
    private ConnectRequest request;
    /**
     * Null until connectNow creates it or onCreate restores it; resetAndRetry leaves a null task
     * untouched.
     */
    private ScanStateTracker connection = null;
    /**
     * Set when the task reports TASK_STATE_DONE and cleared by resetAndRetry; while set,
     * connectNow does not add this activity as listener.
     */
    private boolean connected = false;
    private int state = STATE_CHECK_LOCATION;
    /**
     * Null when the request needs no scan, which skips the hint, status updates and the saved
     * text.
     */
    private TextView messageView = null;

    @Override
    protected final void onCreate(ResourceActivity savedState) {
        super.onCreate(savedState);
        // The next line dereferences the request, so the host intent must carry it under
        // requestKey, as storeRequest does.
        request = (ConnectRequest) getActivityParams().getParcelable(requestKey);
        // A scan shows the layout with a status text; otherwise only a centred spinner is shown
        // and messageView stays null.
        if (request.getConnectOptions().isScanRequired()) {
            setContentLayout(WifiLayouts.layoutRes);
            messageView = (TextView) findViewById2(ConnectKeys.messageText);
        } else {
            Context ctx = getContext();
            CsFitsSystemWindowsRelativeLayout container = new CsFitsSystemWindowsRelativeLayout(ctx);
            container.setFitsSystemWindowsAttributes(15);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(new ProgressBar(ctx, null, android.R.attr.progressBarStyle), params);
            setContentView(container);
            messageView = null;
        }
        final Context ctx = getContext();
        if (savedState != null) {
            // The task is kept by getOrAddComponent under connectingKey and read back here, so a running
            // connect survives recreation.
            connection = (ScanStateTracker) savedState.getComponent(connectingKey);
            // Restores the step, the connected flag and the status text saved by onSaveState; a
            // restored STATE_WAIT_DIALOG leaves connectIfReady idle until the dialog answer
            // arrives.
            state = savedState.getInt(stateKey, state);
            connected = savedState.getBoolean(autoConnectKey);
            if (messageView != null) {
                messageView.setText(savedState.getCharSequence(messageKey));
            }
        } else {
            // On first start the request's hint fills the status line.
            if (messageView != null) {
                String hint = request.getHint(ctx);
                ViewUtils.setTextSafe(messageView, hint);
            }
        }
        // Requires the location permission that the entry point asked for before any step runs.
        ValidationException.requirePermission(ctx, locationPermission);
        connectIfReady(request);
    }

    /**
     * Builds a host intent that runs this delegate inside a SimpleActivity of the OsLowTransparent
     * type.
     */
    private static final ActivityHost createHost(Context context) {
        return CsReflectedActivity.SimpleActivity.createIntent(context, CsReflectedActivity.SimpleActivity.OsLowTransparent.class,
                WifiConnectActivity.class);
    }

    private static final void storeRequest(ActivityHost host, ConnectRequest request) {
        host.putExtra(requestKey, request);
    }

    // Checks location first, then Wi-Fi, then starts the connection
    private final void connectIfReady(ConnectRequest request) {
        // Example with location and Wi-Fi on: STATE_CHECK_LOCATION passes, checkWifiAndConnect
        // sets STATE_CONNECT and re-enters here, and connectNow starts the task, leaving
        // STATE_CHECK_WIFI. A failed check sets STATE_WAIT_DIALOG and shows its dialog instead.
        switch (state) {
            case STATE_CHECK_LOCATION: {
                if (!isLocationEnabled()) {
                    // The location dialog uses the request's error title and action message; its
                    // answer arrives as DIALOG_LOCATION_ERROR.
                    state = STATE_WAIT_DIALOG;
                    ((MessageDialog) new MessageDialog().setTitle(request.getErrorRes()).setMessage(request.getActionRes()).withNegativeButtonDefault().build()).show(getActivity(), DIALOG_LOCATION_ERROR, DialogResult.STANDARD);
                    break;
                }
                checkWifiAndConnect(request);
                break;
            }
            case STATE_CHECK_WIFI: {
                checkWifiAndConnect(request);
                break;
            }
            case STATE_CONNECT: {
                connectNow(request);
                break;
            }
        }
    }

    // Forgets the network again unless the connection succeeded
    @Override
    @SuppressLint("MissingPermission")
    protected final void onDestroy2() {
        // Any result but Activity.RESULT_OK for a secure request, outside a configuration
        // change, unbinds from Wi-Fi and, with both Wi-Fi permissions, deletes the network by SSID.
        if (getResultCode() != Activity.RESULT_OK && request.isSecure() && !getActivity().isChangingConfigurations()) {
            WifiConnector.Options options = request.getConnectOptions();
            String ssid = options.getSsid();
            if (DebugLog.enabled) DebugLog.log(this, "remove ssid: " + ssid);
            Context ctx = getContext();
            // Unbinding runs even without the two Wi-Fi permissions that deletion needs.
            WifiNetworks.unbindNetwork(ctx);
            if (PermissionUtils.canChangeWifiState(ctx) && PermissionUtils.canAccessWifiState(ctx)) {
                WifiNetworks.deleteNetworkBySsid(ctx, ssid, true);
            }
        }
        super.onDestroy2();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Passes true while this activity is resumed; onPause passes false before calling super.
        VersionCheck.setForeground(getActivity(), true);
    }

    @Override
    protected final void onPause() {
        VersionCheck.setForeground(getActivity(), false);
        super.onPause();
    }

    @Override
    protected final void onSaveState(Bundle2 outState) {
        super.onSaveState(outState);
        // Stores what onCreate reads back under the same keys.
        outState.putInt(stateKey, state);
        outState.putBoolean(autoConnectKey, connected);
        // The task is not saved here; it lives through getOrAddComponent.
        outState.putCharSequence(messageKey, messageView == null ? null : messageView.getText());
    }

    /**
     * Reads the binding that onStateUpdated put into a successful result.
     */
    public static final NetworkBinding findWifiState(IntentResult result) {
        return (NetworkBinding) result.getParcelable(resultKey);
    }

    public static final NetworkBinding findOrDefaultWifiState(IntentResult result) {
        NetworkBinding r = findWifiState(result);
        // Falls back to an EmptyBinding so callers always get a non-null value.
        return r == null ? new NetworkBinding.EmptyBinding() : r;
    }

    private final ScanStateTracker createConnectTask(ScanStateTracker task, WifiConnector.Options options) {
        // The task outlives the activity through getOrAddComponent, so it takes the thread-safe context.
        return task.applyResult(getThreadSafeContext(), options);
    }

    @SuppressLint("MissingPermission")
    private final boolean isLocationEnabled() {
        final Context ctx = getContext();
        // Location is checked only where VersionCheck.requiresLocation says so; elsewhere the
        // location dialog never appears.
        if (VersionCheck.requiresLocation(ctx)) {
            return LocationUtils.isLocationEnabled(ctx);
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    private final void resetAndRetry() {
        // Resetting the step makes a later recreation run the checks again, and clearing connected
        // makes the next completion count as new; the existing task is restarted directly with the
        // request's options and this activity as listener.
        state = STATE_CHECK_LOCATION;
        connected = false;
        if (connection != null) {
            createConnectTask(connection, request.getConnectOptions());
            connection.addListener(this);
            connection.start();
        }
    }

    private final void connectNow(ConnectRequest request) {
        // STATE_CHECK_WIFI is stored before starting, so after recreation connectIfReady re-checks
        // Wi-Fi and then reuses the restored task here.
        state = STATE_CHECK_WIFI;
        if (connection == null) {
            // Only the first call builds a task; later calls and restored activities reuse
            // connection.
            connection = getOrAddComponent(connectingKey, createConnectTask(new ScanStateTracker(), request.getConnectOptions()));
        }
        // A restored activity whose task already finished does not register again as listener.
        if (connected == false) {
            connection.addListener(this);
        }
        connection.start();
    }

    @SuppressLint("MissingPermission")
    private final void checkWifiAndConnect(ConnectRequest request) {
        // A secure connect option skips the Wi-Fi enabled check; otherwise disabled Wi-Fi shows
        // the dialog answered as DIALOG_WIFI_ERROR.
        if (request.getConnectOptions().isSecure() || WifiNetworks.isWifiEnabled(getContext())) {
            state = STATE_CONNECT;
            connectIfReady(request);
        } else {
            state = STATE_WAIT_DIALOG;
            ((MessageDialog) new MessageDialog().setTitle(request.getTitleRes()).setMessage(request.getMessageRes()).withNegativeButtonDefault().build()).show(getActivity(), DIALOG_WIFI_ERROR, DialogResult.STANDARD);
        }
    }

    /**
     * Posts the update to the label's message queue, so the text is set on the UI thread whatever
     * thread reports the state.
     */
    private final static void setTextOnUi(TextView label, String message) {
        label.post(new Runnable() {
            @Override
            public final void run() {
                ViewUtils.setTextSafe(label, message);
            }
        });
    }

}
