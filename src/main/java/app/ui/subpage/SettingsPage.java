/*
 * Settings subpage for BaseSettings devices: six buttons, four switches and a mode list. bindViews
 * looks up the views and registers this page on all of them. refreshValues pushes device state
 * into the views with ignoreChanges false, so those changes are not written back. User edits call
 * device setters directly, and a true return leads to refreshDevice. Button3 opens a two-column
 * wheel under requestCode2. onHandleResult applies it, and a failed save shows a dialog whose
 * result (dialogCode1) reopens the wheel. As in the other device pages, one-shot argument flags
 * are handled at the end of bindViews.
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
import app.chart.model.SettingFormats.BaseSettings;
import app.chart.model.SettingFormats.ModeItem;
import d.a.c.a.j.callbacks.ViewKeys;
import app.core.wheel.WheelResult;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.ResourceInt;
import app.water.setup.PanelBase;
import app.water.setup.SaveResult;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class SettingsPage extends BaseDeviceSubpage<BaseSettings<?>> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CsActionListSimple.ActionListener {
    /**
     * Tags the confirmation dialog opened by button5.
     */
    private static final ResourceInt requestCode1 = ViewKeys.keyA;
    /**
     * Tags the wheel picker started from button3 and after a failed save.
     */
    private static final ResourceInt requestCode2 = ViewKeys.keyB;
    /**
     * Tags the dialog shown when saving the wheel values fails.
     */
    private static final ResourceInt dialogCode1 = ViewKeys.keyC;
    private static final int keyReenable = R.id.sc_settings_WASId;
    private static final int modeKey = R.id.sc_settings_WAOMId;
    /**
     * True means switch callbacks are acted on; it is false while this class changes the switches
     * itself.
     */
    private boolean ignoreChanges = true;
    private Button button = null;
    private Button button1 = null;
    private Button button2 = null;
    private Button button3 = null;
    private Button button4 = null;
    private Button button5 = null;
    private SwitchCompat toggle = null;
    private SwitchCompat toggle1 = null;
    private SwitchCompat toggle2 = null;
    private SwitchCompat toggle3 = null;
    /**
     * List of modes; its selection is the device's mode index.
     */
    private CsActionListSimple mode_selector = null;

    @Override
    final BaseSettings<?> castDevice(PanelBase device) {
        // Returns null for panels of any other type.
        return device instanceof BaseSettings ? (BaseSettings<?>) device : null;
    }

    public static final void start(Context context, ScreenBase screen, int flags) {
        ActivityHost host = UiSubpageReflectionActivity.newBuilder(context);
        AbstractDevicePage.putDevice(host, screen);
        // Zero is not stored; bindViews treats a missing value as 0.
        if (flags != 0) {
            host.putInt(modeKey, flags);
        }
        UiSubpageReflectionActivity.startWith(context, SettingsPage.class, host);
    }

    @Override
    protected final boolean onHandleResult(int requestCode, int resultCode, IntentResult data) {
        // Wheel results are checked first and always consumed here.
        if (requestCode == resolveWith(requestCode2)) {
            applyWheelResult(requestCode, resultCode, data);
            return true;
        }
        if (requestCode == resolveWith(requestCode1)) {
            // The base flag refreshOnResume is turned off for this return.
            refreshOnResume = false;

            if (resultCode == Activity.RESULT_OK) {
                BaseSettings<?> device = getCurrentDevice();
                // Only ModeItem devices react to an OK from the confirmation dialog; button5 is
                // shown only for them.
                if (device instanceof ModeItem) {
                    // show the info dialog when the views are bound again
                    getArguments().putBoolean(keyReenable, true);
                    // refresh is only necessary, if we are active
                    if (((ModeItem) device).isActive()) {
                        refreshDevice(device, true);
                    }
                }
            }
            return true;
        }
        // Any result of the failed-save dialog, OK or not, reopens the wheel with the device's
        // slot range.
        if (requestCode == resolveWith(dialogCode1)) {
            BaseSettings<?> device = getCurrentDevice();
            if (device != null) {
                CsWheelViewActivity2.startForResult(getActivity(), requestCode2, device.buildSlotRange());
            }
            return true;
        }

        // Codes not listed above go to the base class.
        return super.onHandleResult(requestCode, resultCode, data);
    }

    private void applyWheelResult(int requestCode, int resultCode, IntentResult data) {
        // Cleared whatever the result, as in the dialog branch above.
        refreshOnResume = false;
        if (resultCode == Activity.RESULT_OK) {
            BaseSettings<?> device = getCurrentDevice();
            if (device != null) {
                WheelResult wheelResult = CsWheelViewActivity2.getResult(data);
                if (wheelResult != null) {
                    // onHandleResult, the only caller, already checked this code, so this holds
                    // here.
                    if (requestCode == resolveWith(requestCode2)) {
                        Context context = getContext();

                        // Each column's first item labels that column's selected value, without
                        // its unit suffix. Both numbers are passed to the device together.
                        String title0 = wheelResult.getParam(0).getItem(0).getLabel(context, wheelResult.getSelectedIndex(0));
                        String title1 = wheelResult.getParam(1).getItem(0).getLabel(context, wheelResult.getSelectedIndex(1));
                        // Only svFailed and svChanged lead to an action; any other result leaves
                        // the page as it is.
                        SaveResult changed = device.checkIntervalSeconds(title0, title1);
                        if (changed == SaveResult.svFailed) {
                            // Tagged dialogCode1, so closing it brings the picker back for another
                            // try.
                            new MessageDialog().setMessage(R.string.fact_time).setPositiveButton(R.string.again_days).showWithButtonSet(getActivity(), dialogCode1, DialogResult.STANDARD);
                        }
                        if (changed == SaveResult.svChanged) {
                            refresh(device);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onSelectionChanged(CsActionListSimple view, int position, boolean newState, boolean user) {
        // Deselect events and selections not made by the user are ignored.
        if (newState && user) {
            BaseSettings<?> device = getCurrentDevice();
            if (device != null && view == mode_selector) {
                // A false return means the mode was not changed, so limits are kept and no refresh
                // happens.
                if (device.setModeFromIndex(position)) {
                    device.resetLimits();
                    // The notice is shown without a request code, so onHandleResult never sees it.
                    if (device.isAdjustInverted()) {
                        MessageDialog dialog = new MessageDialog();
                        dialog.setTitle(R.string.keep_both).setMessage(R.string.and_lower).setPositiveButton(R.string.again_days);
                        dialog.show(getContext());

                    }
                    refreshDevice(device, true);
                }
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A guard against nested calls: the flag is false while the handler runs, so a switch
        // changed during refreshDevice is not handled a second time.
        if (ignoreChanges && buttonView != null) {
            boolean changed = false;
            ignoreChanges = false;
            // Any other compound button is ignored, but the flag is still restored below.
            if (buttonView == toggle || buttonView == toggle1 || buttonView == toggle2 || buttonView == toggle3) {
                BaseSettings<?> device = getCurrentDevice();
                if (device != null) {
                    if (buttonView == toggle) {
                        changed = device.setAutoAdjust(isChecked);
                    } else if (buttonView == toggle1) {
                        changed = device.setAdjustInverted(isChecked);
                    } else if (buttonView == toggle2) {
                        changed = device.setAutoOff(isChecked);
                    } else {
                        changed = device.setBoostEnabled(isChecked);
                    }
                    // The device setter reports whether the value really changed; unchanged values
                    // skip the refresh.
                    if (changed) {
                        refreshDevice(device, true);
                    }
                }
            }
            ignoreChanges = true;
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == null) {
            return;
        }
        // The first three buttons open other pages for the current profile.
        if (v == button) {
            TimePage.start(getContext(), getCurrentProfile());

        } else if (v == button1) {
            Context context = getContext();
            ScheduleSetupPage.start(context, getCurrentProfile());

        } else if (v == button2) {
            Context context = getContext();
            DateTimePage.start(context, getCurrentProfile());
        } else if (v == button3) {
            BaseSettings<?> device = getCurrentDevice();
            if (device != null) {
                // The wheel's result returns under requestCode2 and is applied in
                // applyWheelResult.
                CsWheelViewActivity2.startForResult(getActivity(), requestCode2, device.buildSlotRange());
            }
        } else if (v == button4) {
            // Opens details in non-info mode, then sets the base pending mark.
            launchInfo(false);
            markPending();
        } else if (v == button5) {
            // Its OK result, handled in onHandleResult, sets keyReenable for ModeItem devices.
            new MessageDialog().setTitle(R.string.code_data_help1).setMessage(R.string.device_info_help1).setPositiveButton(R.string.device_info_help2).withNegativeButtonDefault().showWithButtonSet(getActivity(), requestCode1, DialogResult.STANDARD);
        }
    }

    private void launchInfo(boolean isInfo) {
        Context context = getContext();
        DetailSubpage.launch(context, getCurrentProfile(), isInfo);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.sc_scr_pg_settings;
    }

    @Override
    final void bindViews(BaseSettings<?> device, boolean adjustView) {
        final TextView textHeading = findViewById(R.id.data_wiz_heading);

        button = findViewById(R.id.sc_settings_1);
        button1 = findViewById(R.id.sc_settings_2);
        button2 = findViewById(R.id.sc_settings_3);
        button3 = findViewById(R.id.sc_settings_4);
        button4 = findViewById(R.id.sc_settings_btn_details);
        button5 = findViewById(R.id.btn_load_code_cancel);
        toggle = findViewById(R.id.power_button_sw_ext);
        toggle1 = findViewById(R.id.switch_init_scanner_service_box);
        toggle2 = findViewById(R.id.ar_description_ar_node);
        toggle3 = findViewById(R.id.offline_heading);
        mode_selector = findViewById(R.id.button_switch_mode);

        Context context = getContext();
        ViewUtils.setTextSafe(textHeading, getCurrentProfile().getTitle(context));
        // Visible only when adjusting is allowed and the device is a ModeItem, the one case in
        // which the dialog's result has an effect.
        ViewUtils.setVisibilityState(button5, adjustView && device instanceof ModeItem);
        // The toggles are not listed here. refreshValues enables them according to isDeviceAvailable.
        ViewUtils.setEnabledAll(adjustView, button, button1, button2, button3, mode_selector);

        // button4 gets a listener but is not in the enabled list above, so it stays clickable
        // whatever adjustView is.
        ViewUtils.setClickListeners(this, button, button1, button2, button3, button4, button5);
        ViewUtils.setCheckedListeners(this, toggle, toggle1, toggle2, toggle3);
        CsActionListSimple.applyListenerTo(mode_selector, this);

        //fetch details pending indicator
        BundleAccessor args = getArguments();
        boolean isPending = true;
        // Consumed at once so that later binds do not show the dialog again.
        if (args.getBoolean(keyReenable)) {
            args.putBoolean(keyReenable, false);
            showInfoDialog(getContext());
            isPending = false;
        }

        // fetch mode open and launch into content
        if (isPending && !isActivityFinishing()) {

            int resultPending = args.getInt(modeKey, 0);
            if (resultPending != 0) {
                // Removed before acting so that the mode is applied only once; values other than 1
                // and 2 are dropped.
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
    final void refreshValues(BaseSettings<?> device) {
        Context context = getContext();
        // The old value is restored at the end rather than set to true, so a call made while
        // onCheckedChanged runs leaves the flag false until that handler resets it.
        boolean oldState = ignoreChanges;
        ignoreChanges = false;

        ViewUtils.setChecked(toggle, device.isAutoAdjust());
        ViewUtils.setChecked(toggle1, device.isAdjustInverted());
        ViewUtils.setChecked(toggle2, device.isAutoOff());
        ViewUtils.setChecked(toggle3, device.isEnabledA());
        // The switches depend on device availability, apart from the adjustView used in bindViews.
        boolean enabledNew = isDeviceAvailable(device);
        ViewUtils.setEnabledAll(enabledNew, toggle, toggle1, toggle2, toggle3);
        String text = device.formatDuration(context);
        // button3 shows the current duration as its label.
        ViewUtils.setTextSafe(button3, text);
        // Changing the selection here happens with ignoreChanges false.
        CsActionListSimple.selectFrom(mode_selector, device.getModeIndex());

        ignoreChanges = oldState;
    }
}
