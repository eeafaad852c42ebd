/*
 * Shows the self-learning state of a device: one of three phase layouts with its statistics, a pie
 * chart in phase two, a list of phase data series, and a cycle length that can be picked, applied
 * or cleared. selectedValue carries the picked cycle length between the wheel result, the saved
 * arguments, restoreState and the apply button. pendingEdit links opening the series editor to its
 * result, so the selection is redrawn after an edit even when the editor returns no series. Both
 * cycle buttons write to the device and close the page; the other controls keep it open.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import d.a.c.a.j.callbacks.ViewKeys;
import app.chart.model.AlarmItem;
import app.chart.model.CycleInfoItem;
import app.chart.model.ReportPhaseState;
import app.chart.model.ScreenBase;
import app.water.setup.PanelBase;
import app.water.setup.SelfLearningDevice;
import app.water.setup.SlpPhase;
import app.devices.pipes.list.SwitchAdapter;
import app.resources.ids.ColorIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import app.core.wheel.WheelResult;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.ArrayList;
import java.util.List;

public final class SleepDetailPage extends AbstractDevicePage<SelfLearningDevice> implements View.OnClickListener, SwitchAdapter.SelectListener {
    /**
     * wheelKey is the request for the cycle-length wheel and unitKey the request for the series
     * editor; onHandleResult tells the two results apart by these keys.
     */
    private static final ResourceInt wheelKey = ViewKeys.primaryRequest;
    private static final ResourceInt unitKey = ViewKeys.secondaryRequest;
    private View primaryButton = null;
    private View secondaryButton = null;
    private View editButton = null;
    private TextView valueLabel = null;
    /**
     * A value of zero or less means "no cycle length chosen"; updateValueView then shows the
     * not-set text and disables the apply button.
     */
    private int selectedValue = 0;
    /**
     * Set while the series editor is open, so its result redraws the selection even if nothing was
     * updated; cleared once that result has been handled.
     */
    private boolean pendingEdit = false;
    /**
     * Also the key under which onHandleResult writes the picked value into the page arguments,
     * which is where restoreState reads it back.
     */
    private static final int savedValueKey = ViewIds.stateSelectedDays;

    public static final void launch(Context p0, AlarmItem p1) {
        ActivityHost b = UiSubpageReflectionActivity.newBuilder(p0);
        AbstractDevicePage.putDevice(b, p1);
        UiSubpageReflectionActivity.startWith(p0, SleepDetailPage.class, b);
    }

    static final void showInfo(Context ctx) {
        new MessageDialog().setTitle(StringIds.infoTitle).setMessage(StringIds.infoMessage).withPositiveButtonDefault().show(ctx);
    }

    /**
     * Same as launch, except the request key is handed to startWithOptions, so the caller can
     * receive the result code this page sets in onClick.
     */
    public static final void launchForResult(Activity p0, ResourceInt p1, AlarmItem p2) {
        ActivityHost b = UiSubpageReflectionActivity.newBuilder(p0);
        AbstractDevicePage.putDevice(b, p2);
        UiSubpageReflectionActivity.startWithOptions(p0, SleepDetailPage.class, b, p1);
    }

    /**
     * Disables the apply button unless a positive value is chosen and the device is available; a
     * value of 7, for example, is shown through CycleInfoItem.formatDayLabel and enables the
     * button only for an available device.
     */
    private final void updateValueView() {
        boolean enable;
        if (this.selectedValue <= 0) {
            enable = false;
            ViewUtils.setTextResource(this.valueLabel, StringIds.cycleNotSet);
        } else {
            SelfLearningDevice device = this.getCurrentDevice();
            Context ctx = this.getContext();
            enable = this.isDeviceAvailable(device);
            ViewUtils.setTextSafe(this.valueLabel, CycleInfoItem.formatDayLabel(ctx, this.selectedValue));
        }

        ViewUtils.setEnabledState(enable, this.primaryButton);
    }

    @Override
    final void restoreState(ActivityHost p0) {
        super.restoreState(p0);
        // The current field is the fallback, so when nothing was saved the value stays as it is (0
        // for a new page).
        this.selectedValue = p0.getInt(savedValueKey, this.selectedValue);
    }

    @Override
    final SelfLearningDevice castDevice(PanelBase p0) {
        return p0 instanceof SelfLearningDevice ? (SelfLearningDevice) p0 : null;
    }

    @Override
    final void bindDevice(SelfLearningDevice device) {
        View scanner = this.findViewInContent(ViewIds.layoutPhaseOne);
        View timeline = this.findViewInContent(ViewIds.layoutPhaseTwo);
        View rhythm = this.findViewInContent(ViewIds.layoutPhaseThree);
        this.primaryButton = this.findViewInContent(ViewIds.buttonApplyCycle);
        this.secondaryButton = this.findViewInContent(ViewIds.buttonClearCycle);
        TextView startDateLabelView = (TextView) this.findViewInContent(ViewIds.textLearningTitle);
        this.valueLabel = (TextView) this.findViewInContent(ViewIds.textCycleValue);
        TextView timeLabel = (TextView) this.findViewInContent(ViewIds.textPhaseSummary);
        TextView startDateView = (TextView) this.findViewInContent(ViewIds.textPhaseTitle);
        TextView durationView = (TextView) this.findViewInContent(ViewIds.textDuration);
        TextView endDateView = (TextView) this.findViewInContent(ViewIds.textAverage);
        TextView hrView = (TextView) this.findViewInContent(ViewIds.textWeight);
        TextView note = (TextView) this.findViewInContent(ViewIds.textDateRange);
        TextView hint = (TextView) this.findViewInContent(ViewIds.textLast);
        TextView actionsView = (TextView) this.findViewInContent(ViewIds.textCycle);
        this.editButton = this.findViewInContent(ViewIds.buttonEdit);
        androidx.recyclerview.widget.RecyclerView phasePager = (androidx.recyclerview.widget.RecyclerView) this.findViewInContent(ViewIds.listPhaseData);
        Context context = this.getContext();
        ScreenBase profile = this.getCurrentProfile();
        // The value label is clickable as well, because clicking it opens the cycle-length wheel.
        ViewUtils.setClickListeners(this, this.primaryButton, this.secondaryButton, this.valueLabel, this.editButton);
        boolean enabled = this.isDeviceAvailable(device);
        // The apply button is left out here because its state depends on the chosen value as well;
        // updateValueView at the end of this method sets it.
        ViewUtils.setEnabledAll(enabled, this.valueLabel, this.secondaryButton);
        ViewUtils.setTextSafe(startDateLabelView, profile.getTitle(context));
        CycleInfoItem info = device.getSelfLearningPhase();
        SlpPhase phase = info.getPhase();
        // Exactly one of the three phase layouts becomes visible when the phase is one of the
        // three known values; for any other phase all three are hidden, while the title still
        // falls back to the phase-one text.
        ViewUtils.setVisibilityState(scanner, phase == SlpPhase.slpPhaseOne);
        ViewUtils.setVisibilityState(timeline, phase == SlpPhase.slpPhaseTwo);
        ViewUtils.setVisibilityState(rhythm, phase == SlpPhase.slpPhaseThree);
        ReportPhaseState.Builder data = device.getUnit();
        ViewUtils.setTextSafe(timeLabel, data.getCurrent().getLabel());
        int titleRes;
        switch (phase) {
            case slpPhaseTwo:
                titleRes = StringIds.phaseTwoTitle;
                PieChart pie = (PieChart) this.findViewInContent(ViewIds.chartPhase);
                if (pie != null) {
                    // The pie is built only in phase two, and only when the layout contains the
                    // chart view; its entries come from the learning phase's list items.
                    c.a.a.a.d.p pieSet = new c.a.a.a.d.p(info.getListItems(), null);
                    pieSet.V0(0.0F);
                    List<Integer> colors = pieSet.F0();
                    // The dataset's color list is reused when it exists and cleared first, so
                    // exactly two colors remain, primary first and secondary second.
                    if (colors == null) {
                        colors = new ArrayList<>();
                    } else {
                        colors.clear();
                    }
                    colors.add(ViewUtils.getColor(context, ColorIds.pieColorPrimary));
                    colors.add(ViewUtils.getColor(context, ColorIds.pieColorSecondary));
                    pieSet.I0(colors);
                    pieSet.K0(false);
                    pieSet.L0(false);
                    pieSet.U0(0.0F);
                    c.a.a.a.d.o pieData = new c.a.a.a.d.o(pieSet);
                    pie.setHoleRadius(0.0F);
                    pie.setTransparentCircleRadius(0.0F);
                    pie.setDrawEntryLabels(false);
                    pie.getLegend().g(false);
                    pie.setRotationEnabled(false);
                    pie.setDescription(null);
                    pie.setTouchEnabled(false);
                    pie.setData(pieData);
                    pie.invalidate();
                }
                break;
            case slpPhaseThree:
                titleRes = StringIds.phaseThreeTitle;
                break;
            default:
                titleRes = StringIds.phaseOneTitle;
        }

        ViewUtils.setTextResource(startDateView, titleRes);
        ViewUtils.setTextSafe(hrView, info.getWeightText(this, true));
        ViewUtils.setTextSafe(endDateView, info.getAverageText(context, true));
        ViewUtils.setTextSafe(durationView, info.getDurationText(context, true));
        ViewUtils.setTextSafe(hint, info.getLastLabel(context));
        ViewUtils.setTextSafe(actionsView, info.getCycleLabel(context));
        ViewUtils.setTextSafe(note, info.getDateRange(context));
        // The edit button is shown only when the device is available and the phase data reports a
        // free slot.
        ViewUtils.setVisibilityState(this.editButton, enabled && data.hasFreeSlot());
        if (phasePager != null) {
            // The page itself is passed as the adapter's select listener, so tapping a series ends
            // in onItemSelected.
            phasePager.setAdapter(new SwitchAdapter(this, data, enabled));
        }

        // Runs last because it writes to valueLabel and primaryButton, which are looked up earlier
        // in this method.
        this.updateValueView();
    }

    @Override
    protected final int getLayoutResId() {
        return ViewIds2.pageLearningDetail;
    }

    @Override
    public final void onClick(View p0) {
        if (p0 != null) {
            if (p0 == this.primaryButton) {
                SelfLearningDevice device = this.getCurrentDevice();
                if (device == null) {
                    return;
                }

                // The result code -1 (Activity.RESULT_OK) is set only when applyCycleLength
                // accepts the value and the owner is active; the page still closes when applying
                // fails.
                if (device.getSelfLearningPhase().applyCycleLength(this.selectedValue) && this.isOwnerActive()) {
                    this.setResultCode(-1);
                }
            } else {
                if (p0 == this.secondaryButton) {
                    SelfLearningDevice device = this.getCurrentDevice();
                    if (device == null) {
                        return;
                    }

                    // Clearing works like applying but passes 0, which is also the value the page
                    // treats as "not set".
                    if (device.getSelfLearningPhase().applyCycleLength(0) && this.isOwnerActive()) {
                        this.setResultCode(-1);
                    }
                } else {
                    if (p0 == this.valueLabel) {
                        this.showWheel(wheelKey, CycleInfoItem.create(this.selectedValue), StringIds.pickerCycleTitle);
                    } else if (p0 == this.editButton) {
                        SelfLearningDevice device = this.getCurrentDevice();
                        if (device != null) {
                            ReportPhaseState phaseState = device.getUnit().createWithLabel(this.getContext());
                            if (phaseState == null) {
                                // With no phase data to edit, a toast is shown and the editor is
                                // not opened, so pendingEdit stays unchanged.
                                ViewUtils.showToast(this.getActivity(), StringIds.errorNoPhaseData, 1);
                                return;
                            }

                            this.pendingEdit = true;
                            this.onItemSelected(phaseState);
                        }
                    }
                    // Returning here keeps the value label, the edit button and unknown views from
                    // reaching finishActivity below.
                    return;
                }
            }

            // Both cycle buttons close the page once handled.
            this.finishActivity();
        }
    }

    @Override
    protected final boolean onHandleResult(int code, int result, IntentResult intent) {
        if (code == this.resolveWith(wheelKey)) {
            if (result == -1) {
                WheelResult wr = CsWheelViewActivity2.getResult(intent);
                if (wr != null) {
                    // The wheel index becomes a cycle length through cycleLengthOrDefault. The
                    // result is stored in the arguments so that restoreState gets it back if the
                    // page is recreated.
                    this.selectedValue = CycleInfoItem.cycleLengthOrDefault(wr.getSelectedIndex(0));
                    this.getArguments().putInt(savedValueKey, this.selectedValue);
                    this.updateValueView();
                }
            }

            // refreshOnResume is cleared for every result under this key, whether or not it was
            // OK.
            this.refreshOnResume = false;
            return true;
        } else if (code == this.resolveWith(unitKey)) {
            ReportPhaseState series = DeviceOptionsSubpage.getDeviceFromResult(result, intent);
            if (series != null) {
                SelfLearningDevice baseDevice = this.getCurrentDevice();
                // The selection is redrawn when the device's series list changes, or when an edit
                // was pending even though update reports no change. If the device is gone,
                // pendingEdit stays set.
                if (baseDevice != null && (baseDevice.getUnit().update(series) || this.pendingEdit)) {
                    this.pendingEdit = false;
                    this.updateSelection(baseDevice, true);
                }
            } else if (this.pendingEdit) {
                this.pendingEdit = false;
                SelfLearningDevice baseDevice = this.getCurrentDevice();
                if (baseDevice != null) {
                    this.updateSelection(baseDevice, true);
                }
            }

            return true;
        } else {
            return super.onHandleResult(code, result, intent);
        }
    }

    @Override
    public final void onItemSelected(ReportPhaseState series) {
        SelfLearningDevice baseDevice = this.getCurrentDevice();
        if (baseDevice != null) {
            // The flag is set here too, so a tap on a list row is handled like the edit button
            // when the editor returns.
            this.pendingEdit = true;
            ScreenBase profile = this.getCurrentProfile();
            boolean deviceAvailable = this.isDeviceAvailable(baseDevice);
            // The learned cycle is written into the series only when the device is reachable; the
            // editor is opened in both cases and is told whether it is.
            if (deviceAvailable) {
                CycleInfoItem item = baseDevice.getSelfLearningPhase();
                item.isReady(series);
            }
            // The editor gets the profile, the tapped series, the device's current series and the
            // availability flag; it is opened under unitKey so that its result reaches the unitKey
            // branch of onHandleResult.
            DeviceOptionsSubpage.Arguments req = new DeviceOptionsSubpage.Arguments(profile, series, baseDevice.getUnit().getCurrent(), false, deviceAvailable);
            req.showPicker(this.getActivity(), unitKey.get(this.getContext()));
        }
    }
}
