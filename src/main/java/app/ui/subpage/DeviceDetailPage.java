/*
 * Shows one device's detail screen inside a subpage host activity. bindDevice fills the title,
 * icon, badge, buttons and an optional list from the current profile and device, then picks at
 * most one screen or popup to open on that bind. Flags kept in the page arguments stop each
 * one-shot popup from coming back on a later bind. While the device is visible, a one-shot timer
 * drives profile reloads through accept2, and onResult stops it and restarts the activity once the
 * device is no longer visible. Results of launched screens come back through onHandleResult,
 * matched against the request constants.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.model.AlarmItem;
import app.chart.model.ScreenBase;
import app.config.AppConfig;
import app.connect.ui.ResultActivity;
import app.core.PeriodicTimer;
import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.BundleAccessor;
import app.data.model.ClassNames;
import app.data.model.ResourceInt;
import app.device.ConnectionInfo;
import app.devices.pipes.list.DeviceAdapter;
import app.devices.pipes.list.PipeTreeAdapter;
import d.a.c.a.j.callbacks.ViewKeys;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.text.model.CompositeText;
import app.water.setup.ApplyAware;
import app.water.setup.DetailsShower;
import app.water.setup.InfoShower;
import app.water.setup.PanelBase;
import app.water.setup.RecordDevice;
import app.water.setup.ScreenPanel;
import app.water.setup.StatusPanel;
import app.water.setup.ViewHost;

import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvInfosView;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ThreadConsumer;

/**
 * Detail page over an unfiltered PanelBase that also listens for clicks, info-button clicks,
 * adapter row events and timer threads, all routed back to the current profile and device.
 */
public final class DeviceDetailPage extends AbstractDevicePage<PanelBase> implements View.OnClickListener, UiInfoableButtonView.InfoClickListener, DeviceAdapter.Listener<ScreenPanel>, ThreadConsumer {

    /**
     * Request identifiers that onHandleResult compares, through resolveWith, against incoming
     * result codes; renameRequest and removeRequest are resolved to ints and passed to the list
     * adapter, which handles their results itself.
     */
    private static final ResourceInt detailsRequest = ViewKeys.first;
    private static final ResourceInt reloadRequest = ViewKeys.second;
    private static final ResourceInt renameRequest = ViewKeys.third;
    private static final ResourceInt removeRequest = ViewKeys.fourth;
    private static final ResourceInt timeRequest = ViewKeys.fifth;
    private static final ResourceInt pollRequest = ViewKeys.sixth;

    /**
     * Keys in the page argument bundle; the three flags and the string key record one-shot popups
     * already shown, so a rebind reads them and skips the popup.
     */
    private static final int argumentKey = ViewIds.key_result_args;
    private static final int pendingFlagKey = ViewIds.key_pending_apply;
    private static final int confirmFlagKey = ViewIds.key_connection_shown;
    private static final int hintFlagKey = ViewIds.key_recording_hint_shown;
    private static final String connectionPageFlagKey = "DeviceDetailPage_connectionPage";

    /**
     * Reads back what returnResult packs: null for a null result, otherwise the accessor stored
     * under argumentKey.
     */
    static final Bundle2 buildDialogArgs(Context context, IntentResult result) {
        return result == null ? null : result.getAccessor(argumentKey, context);
    }

    private UiInfoableButtonView infoButton;
    private UiInfoableButtonView detailsButton;
    private UiInfoableButtonView actionButton;
    private DeviceAdapter<?> adapter = null;
    private RecyclerView recyclerView = null;
    private PeriodicTimer refreshTimer = null;

    /**
     * Runs only while the owner is active; the argument bundle is rewrapped under the same
     * argumentKey so buildDialogArgs can unpack it, and with no bundle the result carries null
     * data but is still RESULT_OK.
     */
    private void returnResult() {
        if (isOwnerActive()) {
            Bundle args = getArguments().getBundle(argumentKey);
            IntentResult data;

            if (args == null) {
                data = null;
            } else {
                data = IntentResult.createEmpty();
                data.putBundle(argumentKey, args);
            }
            startSubpage(Activity.RESULT_OK, data);
        }
    }

    /**
     * Only devices that implement ApplyAware act on this; any other device is ignored. The flag is
     * true from the pending-apply path in bindDevice and false from the info button.
     */
    private final void sendCommand(boolean argument) {
        PanelBase device = getCurrentDevice();
        if (device instanceof ApplyAware) {
            ((ApplyAware) device).apply(getContext(), getCurrentProfile(), argument);
        }
    }

    /**
     * super runs first so the restored arguments exist before returnResult reads argumentKey from
     * them.
     */
    @Override
    final void restoreState(ActivityHost host) {
        super.restoreState(host);
        returnResult();
    }

    @Override
    final PanelBase castDevice(PanelBase device) {
        return device;
    }

    /**
     * Plain start with no pending command and no argument bundle.
     */
    public static final void start(Activity owner, int requestCode, ScreenBase profile) {
        startWithArgs(owner, requestCode, profile, false, null);
    }

    /**
     * The pending flag is written only when true, so an absent key reads as false in bindDevice;
     * args are stored under argumentKey for returnResult to send back.
     */
    public static final void startWithArgs(Activity owner, int requestCode, ScreenBase profile, boolean pending, Bundle2 args) {
        ActivityHost host = UiSubpageReflectionActivity.newBuilder(owner);

        AbstractDevicePage.putDevice(host, profile);

        if (pending) {
            host.putBoolean(pendingFlagKey, true);
        }
        if (args != null) {
            host.putAccessor(argumentKey, args);
        }
        UiSubpageReflectionActivity.startForResult2(owner, DeviceDetailPage.class, host, requestCode);
    }

    /**
     * Reloads the profile only for a thread belonging to the current refresh timer; calls from any
     * other thread, or after onResult has nulled the field, do nothing.
     */
    @Override
    public final void accept2(Thread thread) {
        PeriodicTimer timer = refreshTimer;

        if (timer != null && thread == timer.getThread()) {
            getCurrentProfile().load(this, getThreadSafeContext(), this, shouldReload());
        }
    }

    @Override
    public final void onDeviceChanged(Object row, ScreenPanel panel, boolean changed) {
        updateSelection(panel, changed);
    }

    /**
     * Row actions from the adapter and info clicks both clear the inherited refreshOnResume flag.
     */
    @Override
    public final void onDeviceAction(Object row, ScreenPanel panel) {
        refreshOnResume = false;
    }

    /**
     * Sets up the views, then decides popups in a fixed order: status overlay, result screen,
     * connection page, pending command, recording hint. Each earlier one that opens clears
     * showPopup so the later ones are skipped.
     */
    @Override
    final void bindDevice(PanelBase device) {
        TextView subtitleView = (TextView) findViewById(ViewIds.tv_subtitle), titleView = (TextView) findViewById(ViewIds.tv_title);
        Context context = getContext();
        ScreenBase record = getCurrentProfile();

        ViewUtils.setTextSafe(subtitleView, record.getSubtitle(context));
        ViewUtils.setTextSafe(titleView, record.getTitle(context));

        ImageView iconView = (ImageView) findViewById(ViewIds.iv_icon);
        UiScDevicesOvInfosView buttonsView = (UiScDevicesOvInfosView) findViewById(ViewIds.devices_ov_infos);

        infoButton = (UiInfoableButtonView) findViewById(ViewIds.btn_info);
        detailsButton = (UiInfoableButtonView) findViewById(ViewIds.btn_details);
        actionButton = (UiInfoableButtonView) findViewById(ViewIds.btn_action);
        recyclerView = (RecyclerView) findViewById(ViewIds.rv_items);

        ImageView badgeView = (ImageView) findViewById(ViewIds.iv_badge);

        // Availability controls whether the info button and the list rows are enabled.
        boolean enabled = isDeviceAvailable(device);
        boolean hasActionButton = false;
        boolean hasInfoButton = false;
        boolean hasList = false;

        ViewUtils.setEnabledState(enabled, infoButton);
        PipeTreeAdapter.loadImageInto(iconView, record.openStream(context, device), false);

        // Reset on each bind so an editable device, or a layout without the list, leaves no
        // adapter; onHandleResult then sends unknown codes straight to super.
        adapter = null;

        if (device.isEditable()) {
            // All buttons and the list stay hidden.
        } else {
            // The action button is for DetailsShower or InfoShower devices, and the info button,
            // which calls sendCommand(false), is for ApplyAware devices.
            hasActionButton = device instanceof DetailsShower || device instanceof InfoShower;
            hasInfoButton = device instanceof ApplyAware;

            if (device instanceof ScreenPanel && recyclerView != null) {
                // The adapter gets this page as its listener and the resolved rename and remove
                // request codes.
                adapter = new DeviceAdapter<ScreenPanel>(getActivity(), record, (ScreenPanel) device, this, enabled, renameRequest.get(context), removeRequest.get(context));
                hasList = true;
            }
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        if (buttonsView != null) {
            // Passes this as the info-click listener, so onInfoClick fires for this button set.
            device.bindInfoButton(buttonsView, this);
        }
        ViewUtils.setVisibilityState(actionButton, hasActionButton);
        ViewUtils.setVisibilityState(infoButton, hasInfoButton);
        ViewUtils.setVisibilityState(recyclerView, hasList);

        if (badgeView != null) {
            // A badge id of 0 clears the image and hides the badge view.
            int badgeResId = AppConfig.connectSectionForHolder(this).getLogoKindVersion(record.getConfig().getType());

            ViewUtils.setImageResource(badgeView, badgeResId);
            ViewUtils.setVisibilityState(badgeView, badgeResId != 0);
        }
        ViewUtils.setClickListeners(this, infoButton, detailsButton, actionButton);

        // noRefresh stays true only when neither the timer nor an overlay starts; showPopup turns
        // false once any screen or dialog has been opened.
        boolean noRefresh = true;
        boolean showPopup = true;

        if (device.isVisible()) {
            // Built with 5000L, 0L, this as the thread consumer, and a non-repeating builder;
            // accept2 matches incoming threads against this timer.
            refreshTimer = new PeriodicTimer(getActivity(), 5000L, 0L, this, new PeriodicTimer.Builder().setRepeating(false));
            refreshTimer.start();
            noRefresh = false;
        }
        if (device instanceof StatusPanel) {
            StatusPanel display = (StatusPanel) device;

            if (display.hasOverlay()) {
                // The overlay's answer comes back under pollRequest, where isEnabledAt decides
                // whether the activity finishes.
                display.getDisplay().showWithButtonSet(getActivity(), pollRequest, DialogResult.POSITIVE);
                noRefresh = false;
                showPopup = false;
            }
        }
        BundleAccessor args = getArguments();

        // Only when no timer or overlay was started and the profile is an AlarmItem;
        // confirmFlagKey limits the result screen to once per argument bundle.
        if (noRefresh && (record instanceof AlarmItem)) {
            ConnectionInfo info = device.createView(context);

            if (info != null && !args.getBoolean(confirmFlagKey)) {
                AlarmItem alarm = (AlarmItem) record;

                // The flag is set before launching so a rebind during the launch does not start a
                // second result screen, whose answer returns under reloadRequest.
                args.putBoolean(confirmFlagKey, true);
                ResultActivity.launchResultFromTarget(getActivity(), reloadRequest, info, alarm.getOptions());
                showPopup = false;
            }
        }
        // A device that connects over Bluetooth LE opens its connection page once, which searches
        // for the device.
        if (record instanceof AlarmItem && device instanceof ViewHost && ViewHost.ViewHostHelper.isAdapterPresent((ViewHost) device) && !args.getBoolean(connectionPageFlagKey, false)) {
            args.putBoolean(connectionPageFlagKey, true);
            UiSubpageActivity.openConnection(getActivity(), (AlarmItem) record);
            showPopup = false;
        }
        // The flag is cleared before sending, so a later bind does not resend. If another popup
        // was just started, the command is skipped but the flag is still cleared.
        if (args.getBoolean(pendingFlagKey)) {
            args.putBoolean(pendingFlagKey, false);

            if (showPopup) {
                sendCommand(true);
            }
            showPopup = false;
        }
        // The recording hint shows only if nothing else opened on this bind, the device is enabled
        // and active, and the hint flag is not set yet.
        if (showPopup && enabled && device instanceof RecordDevice) {
            RecordDevice widget = (RecordDevice) device;

            if (widget.isActive() && !args.getBoolean(hintFlagKey)) {
                args.putBoolean(hintFlagKey, true);

                // A nonzero count is appended as a resource id on a new line below the hint
                // message; the dialog answer returns under timeRequest.
                int amount = widget.getCount();
                MessageDialog dialog = new MessageDialog();
                CompositeText message = dialog.getMessage().appendResId(StringIds.recording_hint_message);

                if (amount != 0) {
                    message.appendNewline().appendResId(amount);
                }
                ((MessageDialog) dialog.setTitle(StringIds.recording_hint_title
                ).setPositiveButton(StringIds.recording_hint_positive
                ).setNegativeButton(StringIds.negative_button
                )).showWithButtonSet(getActivity(), timeRequest, DialogResult.POSITIVE);
            }
        }
    }

    @Override
    protected final int getLayoutResId() {
        return ViewIds2.page_device_detail;
    }

    /**
     * Dispatches by identity against the three buttons stored by bindDevice; any other view does
     * nothing.
     */
    @Override
    public final void onClick(View view) {
        if (view != null) {
            if (view == infoButton) {
                sendCommand(false);
            }
            else if (view == detailsButton) {
                ResultDetailSubpage.launch(getActivity(), detailsRequest, getCurrentProfile());
            }
            else if (view == actionButton) {
                ScreenBase record = getCurrentProfile();
                PanelBase device = getCurrentDevice();

                // DetailsShower needs an AlarmItem record; otherwise InfoShower is tried, and with
                // neither a message dialog says the action is unavailable.
                if (record instanceof AlarmItem && device instanceof DetailsShower) {
                    ((DetailsShower) device).showDetails(getContext(), (AlarmItem) record);
                }
                else if (device instanceof InfoShower) {
                    ((InfoShower) device).showInfo(getContext(), record);
                }
                else {
                    refreshOnResume = false;

                    new MessageDialog().setTitle(StringIds.action_unavailable_title).setMessage(StringIds.action_unavailable_message).build().show(getContext());
                }
            }
        }
    }

    @Override
    public final void onInfoClick(View view) {
        refreshOnResume = false;
    }

    /**
     * Returns true for any code handled here. Unknown codes go first to the adapter, if one
     * exists, then to super.
     */
    @Override
    protected final boolean onHandleResult(int resultCode, int returnCode, IntentResult data) {
        if (resultCode == resolveWith(reloadRequest)) {
            // An OK reload result allows a refresh on resume; any other return code clears it and
            // closes the activity.
            if (returnCode == Activity.RESULT_OK) {
                PanelBase device = getCurrentDevice();

                if (device != null) {
                    device.isReadOnly();
                }
                refreshOnResume = true;
            }
            else {
                refreshOnResume = false;
                finishActivity();
            }
        }
        else if (resultCode == resolveWith(timeRequest)) {
            // After the recording hint, a positive answer shows the record, but only for an active
            // RecordDevice on an AlarmItem profile.
            refreshOnResume = false;
            if (returnCode == Activity.RESULT_OK) {
                PanelBase device = getCurrentDevice();

                if (device instanceof RecordDevice) {
                    ScreenBase record = getCurrentProfile();

                    if (record instanceof AlarmItem) {
                        RecordDevice widget = (RecordDevice) ClassNames.cast(device);

                        if (widget.isActive()) {
                            widget.showRecord(getContext(), (AlarmItem) record);
                        }
                    }
                }
            }
        }
        else if (resultCode == resolveWith(pollRequest)) {
            // The overlay's return code is checked by the StatusPanel; if it reports enabled for
            // that code the activity closes.
            refreshOnResume = false;

            PanelBase device = getCurrentDevice();

            if (device instanceof StatusPanel && ((StatusPanel) device).isEnabledAt(returnCode)) {
                finishActivity();
            }
        }
        else if (adapter == null || !adapter.handleResult(resultCode, returnCode, data)) {
            return super.onHandleResult(resultCode, returnCode, data);
        }
        return true;
    }

    /**
     * If the device turned invisible while the timer ran, the timer is stopped and dropped and the
     * activity restarts on the UI thread. Nulling the field first makes accept2 ignore a
     * late tick.
     */
    @Override
    public void onResult(Object source, boolean restart) {
        super.onResult(source, restart);

        if (refreshTimer != null && refreshTimer.isRunning()) {
            PanelBase device = getCurrentDevice();

            if (device != null && !device.isVisible()) {
                refreshTimer.stop();
                refreshTimer = null;

                ViewUtils.runOnUiThread(getContext(), this::restartActivity);
            }
        }
    }
}
