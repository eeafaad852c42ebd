package app.chart.model;

import app.contact.sync.XmlUtils;
import app.data.model.ResourceContext;
import app.device.config.AdminDeviceConfig;
import app.menu.items.MenuItem2;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.water.setup.CategoryType;

/**
 * Entry of device kind 5: BSA flag, battery and connection number, then the network rows of its
 * CycleDetailsItem.
 */
final class DeviceInfoPage extends AdminDeviceConfig<DeviceTimeUtils.ScheduledDevice, CycleDetailsItem> {
    DeviceInfoPage(DeviceTimeUtils.ScheduledDevice device) {
        super(device, new CycleDetailsItem());
    }

    /**
     * Rows are added only when detailed is true: the BSA flag and the battery level.
     */
    @Override
    protected final void fillCardData(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList items, boolean detailed) {
        if (detailed) {
            items.addTextResource(contextProvider, StringIds.labelStatus, XmlUtils.yesNoLabelRes(this.bsaEnabled))
                    .addText(contextProvider, StringIds.labelBatteryLevel, RowItem.RowBuilder.formatValue(contextProvider.getThreadSafeContext(), this.batteryLevel, 0, StringIds.unit_percent, 2, false));
        }
    }

    @Override
    protected final void appendDetails(ResourceContext resourceContext, RowItem.RowBuilder rowBuilder) {
        rowBuilder.addKind(CategoryType.stGeneral)
                .addResourcePair(resourceContext, StringIds.labelStatus, XmlUtils.yesNoLabelRes(this.bsaEnabled))
                .addTextRow(resourceContext, StringIds.label_connection, this.connectionId)
                .addKind(CategoryType.stDevice)
                .addMeasure(StringIds.row_device, this.data)
                .addFormattedValue(resourceContext, StringIds.row_battery_level, this.batteryLevel, StringIds.unit_percent, 2)
                .addTextRow(resourceContext, StringIds.row_device_name, this.data.getPrimaryText())
                .addTextRow(resourceContext, StringIds.row_device_model, this.data.getSecondaryText());
        // The network rows come last and are shown only to matching accounts.
        this.adminInfos.addDetailRows(resourceContext, this.data, rowBuilder);
    }
}
