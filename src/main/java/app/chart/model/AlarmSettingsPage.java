package app.chart.model;

import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.device.config.ConfiguredDeviceBase;
import app.menu.items.MenuItem2;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.water.setup.CategoryType;

/**
 * Entry of device kind 20: cartridge type, valve state and cartridge volume of
 * ConfiguredDeviceBase, then the network rows of its CycleDetailsItem.
 */
public final class AlarmSettingsPage extends ConfiguredDeviceBase<DeviceTimeUtils.ScheduledDevice, CycleDetailsItem> {
    AlarmSettingsPage(DeviceTimeUtils.ScheduledDevice device) {
        super(device, new CycleDetailsItem());
    }

    /**
     * Rows are added only when detailed is true: the cartridge type and the valve state.
     */
    @Override
    protected final void fillCardData(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList items, boolean detailed) {
        if (detailed) {
            items.addTextResource(contextProvider, StringIds.label_cartridge, this.cct.getId())
                    .addTextResource(contextProvider, StringIds.row_valve_state, this.vlvState.getLabelResId());
        }
    }

    /**
     * The cartridge volume is the liter count of the RCP value, e.g. 34 for "12 (34L)".
     */
    @Override
    protected final void appendDetails(ResourceContext resourceContext, RowItem.RowBuilder rowBuilder) {
        rowBuilder.addKind(CategoryType.stGeneral)
                .addResourcePair(resourceContext, StringIds.label_cartridge, this.cct.getId())
                .addResourcePair(resourceContext, StringIds.row_valve_state, this.vlvState.getLabelResId())
                .addTextRow(resourceContext, StringIds.label_volume_cartridge, StringUtils.formatInt(this.rcpSecond) + " " + resourceContext.getResourceString(StringIds.unit_litre))
                .addKind(CategoryType.stDevice)
                .addMeasure(StringIds.row_device, this.data)
                .addFormattedValue(resourceContext, StringIds.row_battery_level, this.battery, StringIds.unit_percent, 2)
                .addTextRow(resourceContext, StringIds.row_device_name, this.data.getPrimaryText())
                .addTextRow(resourceContext, StringIds.row_device_model, this.data.getSecondaryText());
        // The network rows come last and are shown only to matching accounts.
        this.adminInfos.addDetailRows(resourceContext, this.data, rowBuilder);
    }
}
