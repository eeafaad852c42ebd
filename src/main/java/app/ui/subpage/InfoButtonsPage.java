/*
 * Device subpage for DeviceEntry devices with a heading, an info view and three buttons. start
 * puts the screen, and a non-zero flag under modeKey, into the launch arguments. bindViews looks
 * up the views, sets their enabled state and registers this page as click listener. It then acts
 * once on the argument flags: keyReenable shows the info dialog, otherwise a modeKey of 2 shows it
 * and 1 opens the detail page. Of the four clickables only button1 and button2 do anything in
 * onClick.
 */
package app.ui.subpage;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.R;
import app.chart.model.ScreenBase;
import app.chart.model.DeviceTimeUtils.DeviceEntry;
import d.a.c.a.j.callbacks.ViewKeys;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.ResourceInt;
import app.water.setup.PanelBase;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtils;

public final class InfoButtonsPage extends BaseDeviceSubpage<DeviceEntry<?>> implements View.OnClickListener {

    /**
     * The dialog opened by button2 is shown under this key, so its result comes back tagged with
     * it.
     */
    private static final ResourceInt requestCode1 = ViewKeys.keyA;
    /**
     * Boolean in the arguments; when true, the next bindViews shows the info dialog and clears it.
     */
    private static final int keyReenable = R.id.sc_settings_WASId;
    /**
     * Holds the flags passed to start, read and removed in bindViews.
     */
    private static final int modeKey = R.id.sc_settings_WAOMId;
    private Button button = null;
    private Button button1 = null;
    private Button button2 = null;
    private UiInfoableButtonView info = null;

    @Override
    final DeviceEntry<?> castDevice(PanelBase device) {
        // Any other panel type gives null rather than an exception.
        return device instanceof DeviceEntry ? (DeviceEntry<?>) device : null;
    }

    public final static void start(Context context, ScreenBase screen, int flags) {
        ActivityHost host = UiSubpageReflectionActivity.newBuilder(context);
        AbstractDevicePage.putDevice(host, screen);
        // A zero flag is not stored, so bindViews reads its default of 0 and skips the mode step.
        if (flags != 0) {
            host.putInt(modeKey, flags);
        }
        UiSubpageReflectionActivity.startWith(context, InfoButtonsPage.class, host);
    }

    @Override
    public final void onClick(View v) {
        if (v == null) {
            return;
        }
        DeviceEntry<?> device = getCurrentDevice();

        // With a null device, info and button fall through to the later branches, which don't
        // match them either, so they never act.
        if ((v == info && device != null) || (v == button && device != null)) {
            // these buttons trigger no action here
        } else if (v == button1) {
            // Opens the detail page in its non-info mode, then sets the base class's pending mark.
            launchInfo(false);
            markPending();
        } else if (v == button2) {
            new MessageDialog().setTitle(R.string.code_data_help1).setMessage(R.string.code_data_help2).setPositiveButton(R.string.code_data_help3).withNegativeButtonDefault().showWithButtonSet(getActivity(), requestCode1, DialogResult.STANDARD);
        }
    }

    private void launchInfo(boolean isInfo) {
        Context context = getContext();
        DetailSubpage.launch(context, getCurrentProfile(), isInfo);
    }

    @Override
    final void bindViews(DeviceEntry<?> device, boolean adjustView) {
        final TextView textHeading = findViewById(R.id.data_wiz_step1_text);

        info = findViewById(R.id.sc_dev_btn_info);
        button = findViewById(R.id.info_button1);
        button1 = findViewById(R.id.btn_load_code_finish);
        button2 = findViewById(R.id.btn_load_code_no_scan);

        Context context = getContext();
        ViewUtils.setTextSafe(textHeading, getCurrentProfile().getTitle(context));

        // All four clickables follow adjustView together.
        ViewUtils.setEnabledAll(adjustView, info, button, button1, button2);


        ViewUtils.setClickListeners(this, info, button, button1, button2);

        //fetch details pending indicator
        BundleAccessor args = getArguments();
        boolean isPending = true;
        // The flag is cleared before the dialog shows, so binding again does not show it twice.
        if (args.getBoolean(keyReenable)) {
            args.putBoolean(keyReenable, false);
            showInfoDialog(getContext());
            isPending = false;
        }

        // fetch mode open and launch into content
        if (isPending && !isActivityFinishing()) {

            int resultPending = args.getInt(modeKey, 0);
            if (resultPending != 0) {
                // Removed before acting, so the mode runs once per start; e.g. start with flags 2
                // shows the dialog on the first bind and later binds read 0.
                args.remove(modeKey);
                if (resultPending == 2) {
                    showInfoDialog(getContext());
                } else if (resultPending == 1) {
                    launchInfo(true);
                }

            }
        }
    }

    @Override
    final void refreshValues(DeviceEntry<?> device) {
        // No view on this page shows device values, so nothing is written here.
        getContext();
        getThreadSafeContext();

    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.sc_scr_pg_dev;
    }
}
