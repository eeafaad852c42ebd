/*
 * Settings card for a scheduled device that binds a profile builder and a learning-phase item,
 * exposes two actions and raises salt alarms. In detailed mode the card adds the current profile's
 * label after the base rows. The leakage section draws on the valve state, the current profile and
 * the learning cycle day.
 */
package app.chart.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.data.model.ResourceContext;
import app.device.ConnectionInfo;
import app.device.config.ProfileBinding;
import app.menu.items.MenuItem2;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.ui.subpage.WaterSaltFragment;
import app.water.setup.ActionHandler;
import app.water.setup.Binding;
import app.water.setup.DetailsShower;
import app.water.setup.ScreenPanel;
import app.water.setup.SelfLearningDevice;
import app.water.setup.UnitAware;
import d.a.c.a.h.panel.alarm.AlarmBuilder;
import d.a.c.a.h.panel.alarm.SaltAlarm;

final class SettingsFragment extends ProfileBinding<ReportPhaseState.Builder, CycleInfoItem> implements UnitAware, ScreenPanel.SelectablePanel, ScreenPanel.ActionPanel, SelfLearningDevice, DetailsShower {
    /**
     * Shared with TrendSeries, which uses it for its own default row.
     */
    static final void putDefaultLabel(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList menuItemList, String text) {
        menuItemList.addText(contextProvider, StringIds.labelDefault, text);
    }

    SettingsFragment(DeviceTimeUtils.ScheduledDevice device) {
        super(device, new ReportPhaseState.Builder(), new CycleInfoItem());
    }

    @Override
    protected final ConnectionInfo createRemedyInfo(Context context, boolean active, String code, String message) {
        // The code string goes through SaltAlarm.fromLegacyCode before the alarm is built with the
        // active flag and the message.
        return AlarmBuilder.buildAlarm(SaltAlarm.fromLegacyCode(code), active, message);
    }

    @Override
    public final void showDetails(Context context, AlarmItem alarmItem) {
        // Opens WaterSaltFragment for this alarm, with true as the second argument.
        new WaterSaltFragment.WaterSaltArgs(alarmItem, true).showIn(context);
    }

    @Override
    public final List<Binding<?>> getBindings() {
        // Creates two actions: id 1 goes through the ActionHandler binding and id 0 comes from
        // the valve state holder. These ids must match the checks in isValidAt and showDialog.
        List actions = new ArrayList<>(2);
        actions.add(ActionHandler.createBinding(1, this));
        actions.add(this.abHandler.createCommand(0, this));
        return actions;
    }

    @Override
    public final boolean isValidAt(int actionId, int value) {
        // Only action 0 is validated, through the valve holder's index check; action 1 and any
        // other id return false.
        if (actionId == 0) {
            return this.abHandler.canSetOpenByIndex(value);
        }
        return false;
    }

    @Override
    protected final void fillCardData(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList menuItemList, boolean detailed) {
        // Base rows come first, so the default label follows them.
        super.fillCardData(contextProvider, menuItemList, detailed);
        if (detailed) {
            putDefaultLabel(contextProvider, menuItemList, this.profiles.getCurrent().getLabel());
        }
    }

    @Override
    public boolean isVisible() {
        // True while the valve state held by this card is moving.
        return this.abHandler.getValue().isInMotion();
    }

    @Override
    protected final void appendKind(ResourceContext resourceContext, RowItem.RowBuilder rowBuilder) {
        AbstractReportScreen.writeLeakageSection(resourceContext, rowBuilder, this.abHandler.getValue(), this.profiles.getCurrent(), this.learningPhase.getCycleDay());
    }

    @Override
    public final void showDialog(Context context, int actionId, ScreenBase screenBase, AtomicBoolean atomicBoolean) {
        // Only action 1 opens a dialog; action 0 and any other id do nothing here.
        if (actionId == 1) {
            ActionHandler.handleAction(context, screenBase, atomicBoolean, this, 1);
        }
    }

    @Override
    public final CycleInfoItem getSelfLearningPhase() {
        // The same object the leakage section reads its cycle day from.
        return this.learningPhase;
    }

    @Override
    public final ReportPhaseState.Builder getUnit() {
        // Returns the profile builder, whose current profile also supplies the default label.
        return this.profiles;
    }
}
