/*
 * Shows one DeviceConfig on a page: the current profile's title, a caption that depends on
 * isDeviceSubpage, the device name and code, and an action button. Pressing the button either
 * starts Wi-Fi setup directly for a SyncCycleItem profile or asks for confirmation first. After
 * confirmation, onHandleResult chains ConnectFlowActivity, WifiSetupActivity and PollingActivity,
 * each started under its own request key and handled by the next branch. The enabled flag and
 * refreshOnResume are shared across these steps, and enabled is false while the chain runs, so
 * isRefreshable reports false. launch can ask for the button's action to run by itself once the
 * device is bound.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.config.AppConfig.ConnectSection.ConnectSettings.WifiAp;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import d.a.c.a.j.callbacks.ViewKeys;
import app.connect.ui.ConnectFlowActivity;
import app.connect.ui.PollingActivity;
import app.connect.ui.WifiSetupActivity;
import app.water.setup.DeviceConfig;
import app.water.setup.ItemPanel;
import app.water.setup.PanelBase;
import app.chart.model.ScreenBase;
import app.chart.model.SyncCycleItem;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.ResourceInt;
import app.data.model.VersionCheck;
import app.core.StringUtils;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class DetailSubpage extends AbstractDevicePage<DeviceConfig<?>> implements View.OnClickListener {
    /**
     * Argument key for the auto-open flag: launch writes it, and bindDevice reads it and resets it
     * to false.
     */
    private static final int requestCode = ViewIds.keyAutoOpen;
    /**
     * Each ResourceInt below tags one step of the launch chain; onHandleResult passes each through
     * resolveWith and compares it with the incoming request code to choose a branch.
     */
    private static final ResourceInt requestSend = ViewKeys.first;
    private static final ResourceInt requestPick = ViewKeys.second;
    private static final ResourceInt requestResult = ViewKeys.third;
    private static final ResourceInt requestConfirm = ViewKeys.fourth;
    private static final ResourceInt requestChange = ViewKeys.fifth;

    //############################################## private

    private Button button = null;

    /**
     * Shows the device name after binding, and the password returned by Wi-Fi setup after a
     * RESULT_OK from that step.
     */
    private TextView infoView = null;
    /**
     * Cleared when ConnectFlowActivity or the follow-up WifiSetupActivity is started, and set
     * again when the chain ends in any branch; isRefreshable folds it in.
     */
    private boolean enabled = true;

    //############################################## public

    public static final void launch(
            final Context context,
            final ScreenBase program,
            final boolean request
    ) {
        // The profile goes into the builder through AbstractDevicePage.putDevice, and the
        // auto-open flag is written only when request is true.
        final ActivityHost builder = UiSubpageReflectionActivity.newBuilder(context);
        AbstractDevicePage.putDevice(builder, program);

        if (request) {
            builder.putBoolean(requestCode, true);
        }

        UiSubpageReflectionActivity.startWith(context, DetailSubpage.class, builder);
    }

    //############################################## protected

    @Override
    final DeviceConfig<?> castDevice(final PanelBase device) {
        // Any other panel type yields null instead of a ClassCastException.
        return (device instanceof DeviceConfig<?>) ? ((DeviceConfig<?>) device) : null;
    }

    /**
     * Looks up the views, fills the title, caption, name and code, and wires the button. When
     * VersionCheck fails for the activity, the button is hidden and the auto-open flag is left
     * untouched.
     */
    @Override
    final void bindDevice(final DeviceConfig<?> device) {
        final TextView title = (TextView) findViewInContent(ViewIds.textTitle);

        this.button = (Button) findViewInContent(ViewIds.buttonAction);
        final TextView caption = (TextView) findViewInContent(ViewIds.textCaption);
        this.infoView = (TextView) findViewInContent(ViewIds.textInfo);
        final TextView value = (TextView) findViewInContent(ViewIds.textValue);

        final Context context = getContext();

        ViewUtils.setTextSafe(title, this.getCurrentProfile().getTitle(context));

        boolean request = false;

        if (!VersionCheck.isSupported(getActivity())) {
            ViewUtils.setVisibilityState(this.button, false);
        } else {
            request = true;
        }

        ViewUtils.setTextResource(
                caption,
                this.isDeviceSubpage() ? StringIds.captionDevice : StringIds.captionProfile
        );

        ViewUtils.setTextSafe(this.infoView, device.getName());
        ViewUtils.setTextResource(value, device.getCode());
        ViewUtils.setClickListener(this, this.button);

        if (request) {
            final BundleAccessor bundle = this.getArguments();

            if (bundle.getBoolean(requestCode)) {
                // The flag is reset before onClick runs, so a later rebind of the same arguments
                // does not start the action a second time.
                bundle.putBoolean(requestCode, false);

                // Passing the button itself satisfies the identity check at the start of onClick.
                this.onClick(this.button);
            }
        }
    }

    @Override
    protected final int getLayoutResId() {
        return ViewIds2.pageDetail;
    }

    //############################################## <OnClickListener>

    @Override
    public final void onClick(final View view) {
        // Only this page's own button reacts. A SyncCycleItem profile goes straight to Wi-Fi setup
        // with its data source, and its result under requestSend is consumed without further
        // action.
        if ((view != null) && (view == this.button)) {
            final ScreenBase program = this.getCurrentProfile();
            final boolean use = (program instanceof SyncCycleItem);

            if (use) {
                WifiSetupActivity.launch(
                        getActivity(),
                        requestSend,
                        ((SyncCycleItem) program).getDataSource(),
                        null,
                        false
                );
            } else {
                // Every other profile gets a yes/no dialog shown under requestPick; the connect
                // flow starts only when that result comes back as RESULT_OK.
                final MessageDialog dialog = new MessageDialog();

                ((MessageDialog) dialog
                        .setTitle(StringIds.confirmTitle)
                        .setMessage(StringIds.confirmMessage)
                        .setPositiveButton(StringIds.confirmYes))
                        .setNegativeButton(StringIds.confirmNo);
                dialog.showWithButtonSet(getActivity(), requestPick, DialogResult.POSITIVE);
            }
        }
    }

    //############################################## <AbstractDevicePage>

    @Override
    final boolean isRefreshable() {
        // True only when the base class allows a refresh and no connect chain is in progress.
        return super.isRefreshable() && this.enabled;
    }

    @Override
    protected final boolean onHandleResult(
            final int requestCode,
            final int resultCode,
            final IntentResult result
    ) {
        // Each branch returns true once its key matches; unmatched codes fall through to the base
        // class.
        if (requestCode == this.resolveWith(requestSend)) {
            return true;
        } else if (requestCode == this.resolveWith(requestPick)) {
            // Cleared in this branch whatever the dialog result is.
            this.refreshOnResume = false;

            if (resultCode == Activity.RESULT_OK) {
                final ItemPanel device = (DeviceConfig<?>) this.getCurrentDevice();
                // The identifier handed to ConnectFlow is the config's serial number. A missing device
                // or an empty one ends the chain here with enabled unchanged.
                final String code = (device != null) ? device.getConfig().getPrimaryText() : null;

                if (StringUtils.isNotEmpty(code)) {
                    this.enabled = false;

                    ConnectFlowActivity.launchWithIdentifier(
                            this.getActivity(),
                            requestResult,
                            this.getCurrentProfile().getConfig(),
                            code
                    );
                }
            }

            return true;
        } else if (requestCode == this.resolveWith(requestResult)) {
            this.refreshOnResume = false;

            // A non-null pending request moves the chain on to Wi-Fi setup with its session and
            // SSID; null ends the chain and re-enables refreshing.
            final ConnectFlowActivity.PendingRequest pending = ConnectFlowActivity.fromResult(resultCode, result);

            if (pending != null) {
                this.enabled = false;

                WifiSetupActivity.launch(
                        this.getActivity(),
                        requestConfirm,
                        pending.getSession(),
                        pending.getRequest().getSsid(),
                        false
                );
            } else {
                this.enabled = true;
            }

            return true;
        } else if (requestCode == this.resolveWith(requestConfirm)) {
            final WifiSetupActivity.WifiParams params = WifiSetupActivity.extractParams(result);

            // Without params the chain ends and the page refreshes on the next resume; with
            // params, polling follows.
            if (params == null) {
                this.enabled = true;
                this.refreshOnResume = true;
            } else {
                this.enabled = true;
                this.refreshOnResume = false;

                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK shows the password, but any result that carries params still
                    // starts polling.
                    ViewUtils.setTextSafe(this.infoView, params.getPassword());
                }

                final WifiAp ap = this.getCurrentProfile().getConfig().getWifiAp();
                // With no WifiAp configured the index is 0; otherwise it is the AP's
                // getDisconnectCmds value, for example 3 when that returns 3.
                final int index = (ap == null) ? 0 : ap.getDisconnectCmds();

                // The request code is resolved to a plain int here with requestChange.get, while
                // the other launches receive the ResourceInt itself.
                PollingActivity.startForResult(
                        this.getActivity(),
                        requestChange.get(this.getContext()),
                        index,
                        params.getPrefix(),
                        params.getName(),
                        false,
                        null
                );
            }

            return true;
        } else if (requestCode == this.resolveWith(requestChange)) {
            // Whatever polling returns, the page refreshes on the next resume.
            this.enabled = true;
            this.refreshOnResume = true;

            return true;
        }

        //############################################## ==>

        return super.onHandleResult(requestCode, resultCode, result);
    }
}
