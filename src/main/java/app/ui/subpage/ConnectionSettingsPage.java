/*
 * Shows a device's connection settings as five buttons and lets the user change them through wheel
 * pickers and an SSID list page. bindViews looks up the buttons and enables them, refreshValues
 * writes the current values into them, and onClick opens the picker that belongs to the clicked
 * button under its own request key. onHandleResult matches the returning request code to that key
 * and passes the picked index to the connection state, redrawing only when the state reports a
 * change. The button fields are assigned only in bindViews, and refreshValues uses them without
 * null checks, so it relies on bindViews having run first.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import d.a.c.a.j.callbacks.ViewKeys;
import app.config.AppConfig;
import app.chart.model.ConnectionStatusView;
import app.chart.model.ConnectionStatusView.Summary;
import app.chart.model.ScreenBase;
import app.water.setup.PanelBase;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import app.format.ParamValue;
import app.core.wheel.WheelResult;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class ConnectionSettingsPage extends BaseDeviceSubpage<ConnectionStatusView> implements View.OnClickListener {
    /**
     * Each of the five request keys is a distinct ViewKeys entry; onClick starts a picker with one
     * of them, and onHandleResult turns each back into a request code with resolveWith to tell the
     * results apart.
     */
    private static final ResourceInt ssidKey = ViewKeys.primaryRequest;
    private static final ResourceInt unitKey = ViewKeys.secondaryRequest;
    private static final ResourceInt rangeKey = ViewKeys.tertiaryRequest;
    private static final ResourceInt durationKey = ViewKeys.quaternaryRequest;
    private static final ResourceInt resetKey = ViewKeys.quinaryRequest;
    /**
     * Null until bindViews runs; the five buttons are also the identities onClick compares the
     * clicked view against.
     */
    private CsButton resetButton = null;
    private CsButton ssidButton = null;
    private CsButton rangeButton = null;
    private CsButton unitButton = null;
    private CsButton durationButton = null;

    /**
     * Looks up the state for whatever device the page currently holds, so click handlers always
     * act on the latest device rather than on the one bound earlier.
     */
    private final Summary.ConnectionState currentItem() {
        return findItemEditor(this.getCurrentDevice());
    }

    /**
     * Returns null for a null status instead of throwing; every caller treats a null result as
     * "nothing to edit" and bails out or falls back.
     */
    private static final Summary.ConnectionState findItemEditor(ConnectionStatusView status) {
        return status == null ? null : status.getAdapter(1);
    }

    /**
     * Packs the device into a fresh builder and starts this page through the reflection activity,
     * which creates the page from the class given here.
     */
    public static final void launch(Context p0, ScreenBase p1) {
        ActivityHost b = UiSubpageReflectionActivity.newBuilder(p0);
        AbstractDevicePage.putDevice(b, p1);
        UiSubpageReflectionActivity.startWith(p0, ConnectionSettingsPage.class, b);
    }

    @Override
    final ConnectionStatusView castDevice(PanelBase p0) {
        // Devices of any other type become null, so the page ignores a device that is not a
        // ConnectionStatusView.
        return p0 instanceof ConnectionStatusView ? (ConnectionStatusView) p0 : null;
    }

    @Override
    final void bindViews(ConnectionStatusView status, boolean p0) {
        // Without a connection state the enabled flag is forced to false, so the buttons show
        // values but cannot be used.
        Summary.ConnectionState state = findItemEditor(status);
        if (state == null) {
            p0 = false;
        }

        TextView txt = (TextView) this.findViewInContent(ViewIds.textConnectionTitle);
        this.ssidButton = (CsButton) this.findViewInContent(ViewIds.buttonSsid);
        this.unitButton = (CsButton) this.findViewInContent(ViewIds.buttonUnit);
        this.rangeButton = (CsButton) this.findViewInContent(ViewIds.buttonRange);
        this.durationButton = (CsButton) this.findViewInContent(ViewIds.buttonDuration);
        this.resetButton = (CsButton) this.findViewInContent(ViewIds.buttonReset);
        ViewUtils.setTextSafe(txt, this.getCurrentProfile().getTitle(this.getContext()));
        ViewUtils.setEnabledAll(p0, this.ssidButton, this.unitButton, this.durationButton, this.resetButton);
        // The range button needs a third condition: besides the general flag, it is enabled only
        // for a state that reports isMetered. Because of short-circuiting, isMetered is never
        // called on a null state.
        ViewUtils.setEnabledState(p0 && state != null && state.isMetered(), this.rangeButton);
        // Listeners go on all five buttons even when they are disabled; onClick still checks for a
        // missing state before it opens a picker.
        ViewUtils.setClickListeners(this, this.ssidButton, this.unitButton, this.rangeButton, this.durationButton, this.resetButton);
    }

    @Override
    final void refreshValues(ConnectionStatusView status) {
        Summary.ConnectionState state = findItemEditor(status);
        // When there is no connection state, the status's own summary provides the mode, usage
        // count and usage text. The state is itself a Summary, so it can stand in for one
        // directly.
        Summary values = state == null ? status.getSummary() : state;
        if (state != null && !state.hasUsage()) {
            // For a state without usage, canUseMode is called with the hardness unit from the app
            // config before the mode label is read below; its return value is not used.
            state.canUseMode(AppConfig.getInstance(this).getConfig().getHardnessUnit());
        }

        // Both the unit and range buttons show values in the same unit label.
        String unit = values.getMode().getUnitLabel(this.getContext());
        this.unitButton.setUnit(unit);
        this.rangeButton.setUnit(unit);
        this.durationButton.setValue(unit);
        // With no state the SSID button gets null and the range button gets 0 on the next lines;
        // only the unit and reset buttons can still show summary data.
        this.ssidButton.setValue(state == null ? null : state.getNote());
        this.unitButton.setValue(values.getUsageCount());
        int id = state == null ? 0 : state.getLimit();
        this.rangeButton.setValue(id);
        this.resetButton.setValue(values.formatUsage(this));
    }

    @Override
    protected final int getLayoutResId() {
        return ViewIds2.pageConnectionSettings;
    }

    @Override
    public final void onClick(View p0) {
        // Every picker branch first re-reads the current state and returns without opening
        // anything when it is null, so no picker starts for a device without a connection state.
        if (p0 != null) {
            ParamValue b;
            if (p0 == this.ssidButton) {
                // The SSID is not picked with a wheel: a list page is opened under ssidKey, and
                // its result arrives as an intent string handled in onHandleResult.
                WlanSsidListPage.startWithSelector(this.getActivity(), ssidKey, this.getCurrentProfile());
            } else {
                if (p0 == this.unitButton) {
                    Summary.ConnectionState item = this.currentItem();
                    if (item == null) {
                        return;
                    }

                    AppConfig cfg = AppConfig.getInstance(this);
                    // The unit and range series are built from the app config, so the wheel
                    // entries depend on the configured units; the duration series depends only on
                    // the state.
                    b = item.buildUsageSeries(cfg.getConfig());
                    this.showWheel(unitKey, b, StringIds.pickerUnitTitle);
                } else if (p0 == this.rangeButton) {
                    Summary.ConnectionState item = this.currentItem();
                    if (item == null) {
                        return;
                    }

                    AppConfig cfg = AppConfig.getInstance(this);
                    b = item.buildModeSeries(cfg.getConfig());
                    this.showWheel(rangeKey, b, StringIds.pickerRangeTitle);
                } else if (p0 == this.durationButton) {
                    Summary.ConnectionState item = this.currentItem();
                    if (item == null) {
                        return;
                    }

                    b = item.buildModeRange();
                    this.showWheel(durationKey, b, StringIds.pickerDurationTitle);
                } else {
                    if (p0 != this.resetButton) {
                        return;
                    }

                    Summary.ConnectionState item = this.currentItem();
                    if (item == null) {
                        return;
                    }

                    b = item.buildDefaultSeries(this);
                    this.showWheel(resetKey, b, StringIds.pickerResetTitle);
                }

            }
        }
    }

    @Override
    protected final boolean onHandleResult(int code, int result, IntentResult intent) {
        // Each branch returns true once the request code matches, even for a cancelled result, so
        // a matched code never reaches the superclass. Only unrecognised codes are passed on.
        if (code == this.resolveWith(unitKey)) {
            // Cancelled pickers change nothing.
            if (result == Activity.RESULT_OK) {
                WheelResult wr = CsWheelViewActivity2.getResult(intent);
                if (wr != null) {
                    ConnectionStatusView status = this.getCurrentDevice();
                    Summary.ConnectionState state = findItemEditor(status);
                    if (state != null) {
                        // For example, picking the third wheel row calls canAddMode(config, 2);
                        // the page redraws only if that call returns true, so a rejected or
                        // unchanged value leaves the screen as it was.
                        if (state.canAddMode(AppConfig.getInstance(this).getConfig(), wr.getSelectedIndex(0))) {
                            this.refresh(status);
                        }
                    }
                }
            }

            return true;
        } else if (code == this.resolveWith(rangeKey)) {
            // -1 is the value of Activity.RESULT_OK, so this and the later branches test the same
            // condition as the unit branch.
            if (result == -1) {
                WheelResult wr = CsWheelViewActivity2.getResult(intent);
                if (wr != null) {
                    ConnectionStatusView status = this.getCurrentDevice();
                    Summary.ConnectionState state = findItemEditor(status);
                    if (state != null) {
                        if (state.canAddFuel(AppConfig.getInstance(this).getConfig(), wr.getSelectedIndex(0))) {
                            this.refresh(status);
                        }
                    }
                }
            }

            return true;
        } else if (code == this.resolveWith(durationKey)) {
            if (result == -1) {
                WheelResult wr = CsWheelViewActivity2.getResult(intent);
                if (wr != null) {
                    ConnectionStatusView status = this.getCurrentDevice();
                    Summary.ConnectionState state = findItemEditor(status);
                    // Short-circuiting keeps canUseModeIndex from being called on a null state.
                    if (state != null && state.canUseModeIndex(wr.getSelectedIndex(0))) {
                        this.refresh(status);
                    }
                }
            }

            return true;
        } else if (code == this.resolveWith(resetKey)) {
            if (result == -1) {
                WheelResult wr = CsWheelViewActivity2.getResult(intent);
                if (wr != null) {
                    ConnectionStatusView status = this.getCurrentDevice();
                    Summary.ConnectionState state = findItemEditor(status);
                    // The reset picker's index goes through isEnough; the page redraws only when
                    // that returns true.
                    if (state != null && state.isEnough(wr.getSelectedIndex(0))) {
                        this.refresh(status);
                    }
                }
            }

            return true;
        } else if (code == this.resolveWith(ssidKey)) {
            // The SSID result is only written into the button text, with no call to the state, so
            // it is lost on the next refreshValues unless the device itself has changed.
            if (result == -1 && this.ssidButton != null && intent != null) {
                String ssid = intent.getString("wlanSsid", null);
                this.ssidButton.setValue(ssid);
            }

            return true;
        } else {
            return super.onHandleResult(code, result, intent);
        }
    }
}
