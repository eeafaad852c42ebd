/*
 * Provides the base for device subpages that take a ScreenBase from the activity arguments, load
 * it, and bind its device to the views. attach reads the state under the key that putDevice wrote,
 * then lets subclasses restore extra arguments. onSubpageCreate starts the load. On each resume,
 * once handleAction accepts the state, the state's kind goes through the subclass's castDevice to
 * bindDevice, and the activity finishes when no device results. The refreshOnResume flag is shared
 * with subclasses. It lets exactly one resume skip the showMessage refresh, for example after a
 * dialog. The class also holds helpers that format length values in the user's chosen units.
 */
package app.ui.subpage;

import android.content.Context;

import app.chart.model.AlarmItem;
import app.chart.model.ScreenBase;
import app.chart.model.SyncCycleItem;
import app.device.config.ConfigModel;
import app.core.HexParser;
import app.core.StringUtils;
import app.data.model.ActivityHost;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.model.ResourceContext.ContextProvider;
import app.device.config.CommandBatch;
import app.chart.model.DeviceTimeUtils;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.ui.subpage2.HeaderSubpage;
import app.units.LengthUnit;
import app.water.setup.PanelBase;

import de.zentedor.tools.ui.BaseSubpageActivity;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.MessageDialog;

public abstract class AbstractDevicePage<DeviceType> extends HeaderSubpage implements ScreenBase.RetryableRequest.Cancellable {
    /**
     * putDevice writes and attach reads the state under this one key, so a page started without
     * putDevice has no state.
     */
    private static final int deviceKey = ViewIds.keyDeviceState;

    abstract DeviceType castDevice(PanelBase panelBase);

    abstract void bindDevice(DeviceType device);

    private ScreenBase deviceState;
    /**
     * When false, the next onResume2 skips its refresh and sets this back to true, so each clear
     * skips only one resume.
     */
    protected boolean refreshOnResume = true;

    static final void putDevice(ActivityHost builder, ScreenBase ref) {
        builder.putParcelable(deviceKey, ref);
    }

    private final void applyPrimaryUnit(CsButton button) {
        if (button != null) {
            button.setUnit(getString(LengthUnit.of(this).primaryUnitRes()));
        }
    }

    private final void applySecondaryUnit(CsButton button) {
        if (button != null) {
            button.setUnit(getString(LengthUnit.of(this).getUnitRes()));
        }
    }

    /**
     * Converts with the primary conversion and shows the result with one decimal, next to the
     * primary unit label.
     */
    final void setFloatValue(CsButton button, float value) {
        if (button != null) {
            applyPrimaryUnit(button);
            button.setValue(StringUtils.formatDecimal(LengthUnit.of(this).convertPrimary(value), 1));
        }
    }

    /**
     * With primary set, the value goes through toDisplay and is formatted as an integer; otherwise
     * the raw value is printed as is. In both cases the unit name comes from getUnitRes.
     */
    static final String formatValue(ContextProvider context, int rawValue, boolean primary) {
        LengthUnit units = LengthUnit.of(context);
        String unitName = StringUtils.getUnitString(context.getContext(), units.getUnitRes());
        int convert = units.toDisplay(rawValue);
        return (primary ? StringUtils.formatInt(convert) : HexParser.formatPlain(rawValue)) + " " + unitName;
    }

    /**
     * Uses the secondary unit label and the toDisplay conversion, with no decimal formatting.
     */
    final void setIntValue(CsButton button, int rawValue) {
        if (button != null) {
            applySecondaryUnit(button);
            button.setValue(LengthUnit.of(this).toDisplay(rawValue));
        }
    }

    final boolean isDeviceSubpage() {
        return this.deviceState instanceof SyncCycleItem;
    }

    public final ScreenBase getCurrentProfile() {
        return this.deviceState;
    }

    @Override
    protected final boolean isServerCheckRequired() {
        return this.deviceState instanceof AlarmItem;
    }

    @Override
    public final void interrupt() {
        // The state is reset before the superclass interrupt runs.
        this.deviceState.reset();
        super.interrupt();
    }

    @Override
    public final void onResume2() {
        super.onResume2();
        // A cleared flag is only re-armed here, so a page that set it false gets no refresh on
        // this resume, even when refreshable.
        if (this.refreshOnResume) {
            if (isRefreshable() && !isActivityFinishing()) {
                showMessage(false);
            }
        } else {
            this.refreshOnResume = true;
        }
    }

    void restoreState(ActivityHost host) {
    }

    @Override
    public final void attach(BaseSubpageActivity<?> activity) {
        super.attachSync(activity, true);
        ActivityHost args = activity.getArgs();
        // The state must be in place before restoreState runs and before onSubpageCreate loads it;
        // a missing key leaves it null.
        this.deviceState = (ScreenBase) args.getParcelable(deviceKey);
        restoreState(args);
    }

    @Override
    protected void onSubpageCreate() {
        // The page is passed both as caller and as cancellation target; shouldReload is false
        // unless a subclass overrides it.
        this.deviceState.load(this, getThreadSafeContext(), this, shouldReload());
    }

    boolean isRefreshable() {
        return true;
    }

    @Override
    protected final void onSubpageResume() {
        if (handleAction(this.deviceState)) {
            // A state whose kind is null, or which castDevice rejects, closes the activity instead
            // of binding.
            DeviceType device = getCurrentDevice();
            if (device != null) {
                bindDevice(device);
            } else {
                finishActivity();
            }
        } else if (DebugLog.enabled) {
            DebugLog.log(DeviceDetailPage.class, "Not ready");
        }
    }

    final void updateSelection(DeviceType device, boolean sync) {
        applySelection(device, sync, false);
    }

    /**
     * For a SyncCycleItem, only the same device instance as the item's kind counts, and only when
     * buildMessage yields a batch. Any other state always counts. Once it counts, an async change
     * refreshes at once. A sync change refreshes only when force is set and refreshOnResume is
     * false, because that is the case where the coming resume will skip its own refresh.
     */
    final void applySelection(DeviceType device, boolean sync, boolean force) {
        boolean processResult = false;
        if (this.deviceState instanceof SyncCycleItem) {
            SyncCycleItem deviceState2 = (SyncCycleItem) ClassNames.cast(this.deviceState);
            DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice> displayDevice = deviceState2.getKind();
            // Only the device shown by the sync item gets a pending command batch
            if (device == displayDevice) {
                CommandBatch update = ConfigModel.buildMessage(deviceState2.getDataSource(), displayDevice);
                if (update != null) {
                    deviceState2.setPendingResult(update);
                    processResult = true;
                }
            }
        } else {
            processResult = true;
        }
        if (processResult) {
            if (!sync) {
                showMessage(false);
            } else if (force && !this.refreshOnResume) {
                showMessage(false);
            }
        }
    }

    @Override
    public final void cancel2() {
        ScreenBase.refreshUi(getActivity());
    }

    boolean shouldReload() {
        return false;
    }

    final DeviceType getCurrentDevice() {
        // Returns null when the state has no kind, or when castDevice rejects it.
        PanelBase key = this.deviceState.getKind();
        if (key == null) {
            return null;
        }
        return castDevice(key);
    }

    final void showInfoDialog(Context context) {
        new MessageDialog().setTitle(StringIds.profilesInfoTitle).setMessage(StringIds.profilesInfoMessage).build().show(context);
        // Cleared after showing the dialog, so the resume that follows dismissing it does not
        // refresh the page.
        this.refreshOnResume = false;
    }

    final boolean isDeviceAvailable(PanelBase profile) {
        // A null profile is never available; otherwise the profile decides against the current
        // state.
        return profile != null && profile.canHandle(this, getCurrentProfile());
    }
}
