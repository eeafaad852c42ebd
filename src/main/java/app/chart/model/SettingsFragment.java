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
import app.water.setup.Alarms;
import app.water.setup.DetailsShower;
import app.water.setup.PanelAction;
import app.water.setup.PanelTypes;
import app.water.setup.SelfLearningDevice;
import app.water.setup.UnitAware;

final class SettingsFragment extends ProfileBinding<Models.Settings, CycleInfoItem> implements UnitAware, PanelTypes.SelectablePanel, PanelTypes.ActionPanel, SelfLearningDevice, DetailsShower {
    /**
     * TrendSeries also uses this to add its default-label row.
     */
    static final void putDefaultLabel(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList menuItemList, String text) {
        menuItemList.addText(contextProvider, StringIds.labelDefault, text);
    }

    SettingsFragment(Devices.Device device) {
        super(device, new Models.Settings(), new CycleInfoItem());
    }

    @Override
    protected final ConnectionInfo createRecord(Context context, boolean active, String code, String message) {
        // Only the code and message are used to build the alarm. The context is ignored and the
        // code is mapped through fromLegacyCode.
        return Alarms.AlarmBuilder.buildAlarm(Alarms.SaltAlarm.fromLegacyCode(code), active, message);
    }

    @Override
    public final void showDialog(Context context, AlarmItem alarmItem) {
        new WaterSaltFragment.WaterSaltArgs(alarmItem, true).show(context);
    }

    @Override
    public final List<PanelAction<?>> createActions() {
        // Creates two actions: id 1 goes through the ActionHandler binding and id 0 comes from
        // DeviceInfoPage. These ids must match the checks in isEnabledFor and handleAction.
        List actions = new ArrayList<>(2);
        actions.add(ActionHandler.createBinding(1, this));
        actions.add(DeviceInfoPage.createAction(0, this));
        return actions;
    }

    @Override
    public final boolean isEnabledFor(int actionId, int value) {
        // Only action 0 is checked against a value. Every other id, including 1, reports disabled.
        if (actionId == 0) {
            return DeviceInfoPage.isActionEnabled(value);
        }
        return false;
    }

    @Override
    protected final void bindDetails(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList menuItemList, boolean detailed) {
        // The base rows are added first. When detailed is true, the profile's default label
        // follows them.
        super.bindDetails(contextProvider, menuItemList, detailed);
        if (detailed) {
            putDefaultLabel(contextProvider, menuItemList, this.model.getProfile().getName());
        }
    }

    @Override
    public boolean isRecording() {
        // Reads the shared DeviceInfoPage status, not any state held by this instance.
        return DeviceInfoPage.getStatus().isActive();
    }

    @Override
    protected final void fillStatusLayout(ResourceContext resourceContext, RowItem.RowBuilder rowBuilder) {
        AbstractReportScreen.writeLeakageSection(resourceContext, rowBuilder, DeviceInfoPage.getStatus(), this.model.getProfile(), this.viewModel.getSummary());
    }

    @Override
    public final void handleAction(Context context, int actionId, ScreenBase screenBase, AtomicBoolean atomicBoolean) {
        // Only action 1 is handled here. Action 0 and unknown ids do nothing.
        if (actionId == 1) {
            ActionHandler.handleAction(context, screenBase, atomicBoolean, this, 1);
        }
    }

    @Override
    public final CycleInfoItem getViewModel() {
        return this.viewModel;
    }

    @Override
    public final Models.Settings getModel() {
        return this.model;
    }
}
