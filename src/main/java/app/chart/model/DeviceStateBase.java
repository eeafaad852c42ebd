package app.chart.model;

import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.device.config.PowerConfig;
import app.menu.items.MenuItem2;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.water.setup.CategoryType;

/**
 * Entry of device kinds 1, 2 and 3: valve, presence state, volume and limits of PowerConfig.
 * DeviceGroup.createGroup puts several of them on one page into a DeviceStateGroup.
 */
abstract class DeviceStateBase extends PowerConfig<DeviceTimeUtils.ScheduledDevice> {

    static final class StandardState extends DeviceStateBase {
        StandardState(DeviceTimeUtils.ScheduledDevice device) {
            super(device);
        }
    }

    static final class KindTwoState extends DeviceStateBase {
        KindTwoState(DeviceTimeUtils.ScheduledDevice device) {
            super(device);
        }
    }

    static final class KindThreeState extends DeviceStateBase {
        KindThreeState(DeviceTimeUtils.ScheduledDevice device) {
            super(device);
        }
    }

    DeviceStateBase(DeviceTimeUtils.ScheduledDevice device) {
        super(device);
    }

    /**
     * Rows are added only when detailed is true: the valve state and the presence state.
     */
    @Override
    protected final void fillCardData(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList items, boolean detailed) {
        if (detailed) {
            items.addTextResource(contextProvider, StringIds.row_valve_state, this.valveState.getValue().getLabelResId())
                    .addTextResource(contextProvider, StringIds.statusLabel, this.lifecycleState.getLabelId());
        }
    }

    /**
     * General section with valve, presence state and volume, then the device section.
     */
    @Override
    protected final void appendDetails(ResourceContext resourceContext, RowItem.RowBuilder rowBuilder) {
        rowBuilder.addKind(CategoryType.stGeneral)
                .addResourcePair(resourceContext, StringIds.row_valve_state, this.valveState.getValue().getLabelResId())
                .addResourcePair(resourceContext, StringIds.statusLabel, this.lifecycleState.getLabelId())
                .addTextRow(resourceContext, StringIds.label_total_volume, StringUtils.formatInt(this.volume))
                .addKind(CategoryType.stDevice)
                .addMeasure(StringIds.row_device, this.data)
                .addFormattedValue(resourceContext, StringIds.row_battery_level, this.batteryRate, StringIds.unit_percent, 2)
                .addTextRow(resourceContext, StringIds.row_device_name, this.data.getPrimaryText())
                .addTextRow(resourceContext, StringIds.row_device_model, this.data.getSecondaryText());
    }
}
