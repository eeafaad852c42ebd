/*
 * Device subpage for BasePanel devices with two value buttons, a switch and an info view. Each
 * button opens a wheel picker under its own request code. onHandleResult sends both to
 * applyWheelResult, which passes the first column's index to the device and refreshes when it
 * reports a change. The switch writes setPolicy. refreshValues shows isCalibrated and enables the
 * switch only in standby with the device available. The info view opens a help page built from
 * images and text.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.R;
import app.chart.model.ScreenBase;
import app.chart.model.SettingsScreens.BasePanel;
import d.a.c.a.j.callbacks.ViewKeys;
import app.core.wheel.WheelResult;
import app.data.model.ActivityHost;
import app.data.model.ResourceContext;
import app.data.model.ResourceInt;
import app.water.setup.PanelBase;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.syr.connect.ui.activity.reflected.ImageTextSubpageActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class TwoButtonSwitchPage extends BaseDeviceSubpage<BasePanel<?>> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tags the wheel opened by buttonSummary (dose values).
     */
    private static final ResourceInt requestCodeA = ViewKeys.keyA;
    /**
     * Tags the wheel opened by buttonDetails (range values).
     */
    private static final ResourceInt requestCodeB = ViewKeys.keyB;
    private boolean ignoreChanges = true; // we do not want to process changes driven by udpdateing the view
    private Button buttonSummary = null;
    private Button buttonDetails = null;
    private SwitchCompat switchControl = null;
    /**
     * A plain View, so bindViews makes it clickable before setting the listener.
     */
    private View scButtonInfo = null;

    public final static void start(Context context, ScreenBase screen) {
        ActivityHost host = UiSubpageReflectionActivity.newBuilder(context);
        AbstractDevicePage.putDevice(host, screen);
        // Unlike the other device pages, no mode flags are put in the arguments.
        UiSubpageReflectionActivity.startWith(context, TwoButtonSwitchPage.class, host);
    }

    @Override
    final BasePanel<?> castDevice(PanelBase device) {
        return device instanceof BasePanel ? (BasePanel<?>) device : null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs only while the flag is true. refreshValues clears it, so checked-state changes made by
        // code are not written back to the device.
        if (ignoreChanges && buttonView != null) {
            boolean changed = false; // start off with not changed
            ignoreChanges = false; // do not process changes driven by code
            // Other buttons are ignored, but the flag is still restored below.
            if (buttonView == switchControl) {
                BasePanel<?> device = getCurrentDevice();
                if (device != null) {
                    changed = device.setPolicy(isChecked);
                    if (changed) {
                        // Refreshes only when setPolicy reports a change.
                        refreshDevice(device, true);
                    }
                }
            }
            ignoreChanges = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        BasePanel<?> device = getCurrentDevice();
        // With no device the two value buttons do nothing; the info view works without a device.
        if (v == buttonSummary && device != null) {
            showWheel(requestCodeA, device.buildDose(this), R.string.display_amount);
        } else if (v == buttonDetails && device != null) {
            showWheel(requestCodeB, device.buildRange49(), R.string.apply_time);
        } else if (v == scButtonInfo) {
            // The base flag refreshOnResume is cleared before the help page opens.
            refreshOnResume = false;
            ImageTextSubpageActivity.startWithImages(getContext(), R.string.standby_mode_help_1, R.string.standby_mode_help_2, true);
        }
    }

    @Override
    protected final boolean onHandleResult(int requestCode, int resultCode, IntentResult data) {
        // Both codes are consumed and return true, whatever the result code.
        if (requestCode == resolveWith(requestCodeA) || requestCode == resolveWith(requestCodeB)) {
            applyWheelResult(requestCode, resultCode, data);
        } else {
            return super.onHandleResult(requestCode, resultCode, data);
        }
        return true;
    }

    private void applyWheelResult(int requestCode, int resultCode, IntentResult data) {
        if (resultCode == Activity.RESULT_OK) {
            BasePanel<?> device = getCurrentDevice();
            if (device != null) {
                WheelResult wheelResult = CsWheelViewActivity2.getResult(data);
                // Stays false when the picker gave no result, so no refresh happens.
                boolean result = false;
                if (wheelResult != null) {
                    if (requestCode == resolveWith(requestCodeA)) {
                        // Only column 0 is used; e.g. a selected index of 3 becomes checkDose(3).
                        result = device.checkDose(wheelResult.getSelectedIndex(0));
                    } else if (requestCode == resolveWith(requestCodeB)) {
                        result = device.checkTimeB(wheelResult.getSelectedIndex(0));
                    }
                }
                if (result) {
                    refresh(device);
                }
            }
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.sc_scr_pg_summary_mode_control;
    }

    @Override
    final void bindViews(BasePanel<?> device, boolean adjustView) {
        final TextView textHeading = findViewById(R.id.sc_summary_heading);

        buttonSummary = findViewById(R.id.sc_summary_first_button_primary_string);
        buttonDetails = findViewById(R.id.sc_summary_first_button_secondary_string_mode_target_button);
        switchControl = findViewById(R.id.switch_init_device);

        scButtonInfo = findViewById(R.id.sc_btn_settings_more_info);

        Context context = getContext();
        ViewUtils.setTextSafe(textHeading, getCurrentProfile().getTitle(context));

        // refreshValues also sets the switch's enabled state, so whichever of the two runs last
        // decides it.
        ViewUtils.setEnabledAll(adjustView, buttonSummary, buttonDetails, switchControl);


        ViewUtils.setClickListeners(this, buttonSummary, buttonDetails);
        // Null-checked because the layout may lack this view.
        if (switchControl != null) {
            switchControl.setOnCheckedChangeListener(this);
        }

        if (scButtonInfo != null) {
            // Made clickable first because a plain View may not be clickable by default.
            scButtonInfo.setClickable(true);
            scButtonInfo.setOnClickListener(this);
        }
    }

    @Override
    final void refreshValues(BasePanel<?> device) {
        // Uses the thread-safe context instead of getContext.
        ResourceContext context = getThreadSafeContext();
        boolean oldState = ignoreChanges;
        ignoreChanges = false;

        if (buttonSummary != null) {
            String text = device.formatVolumeDisplay(context);
            buttonSummary.setText(text);
        }
        if (buttonDetails != null) {
            String text = device.formatDuration(context);
            buttonDetails.setText(text);
        }

        if (switchControl != null) {
            // Set while ignoreChanges is false, so setPolicy is not called for this change; e.g.
            // isCalibrated true checks the switch without writing to the device.
            boolean checkedNew = device.isCalibrated();
            switchControl.setChecked(checkedNew);

            // For example, standby true but device unavailable leaves the switch disabled.
            boolean enabledNew = device.isStandbyMode() && isDeviceAvailable(device);
            switchControl.setEnabled(enabledNew);


        }

        // Restored rather than set to true, so a call made inside onCheckedChanged keeps the flag
        // false until that handler ends.
        ignoreChanges = oldState;
    }
}
