/*
 * Details page for a scheduled device backed by a CycleDetailsItem, writing an overview block and
 * a details block of rows. Two nested group types stand in for a list of device entries.
 * CompositeFilter delegates to one primary entry chosen at construction, while FilterSection hands
 * out the inherited primary device as its group.
 */
package app.chart.model;

import android.content.Context;

import java.util.List;

import org.w3c.dom.Node;

import app.contact.sync.XmlUtils;
import app.core.ListUtils;
import app.data.model.ResourceContext;
import app.device.ConnectionInfo;
import app.device.config.ConfiguredDevice;
import app.device.config.DeviceStatus;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.water.setup.Listable;
import app.water.setup.PanelBase;

final class ReportPage extends ConfiguredDevice<DeviceTimeUtils.ScheduledDevice, CycleDetailsItem> {

    static final class CompositeFilter extends DeviceTimeUtils.DeviceGroup<DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice>> {
        private final DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice> firstItem;

        CompositeFilter(List<? extends DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice>> list) {
            super(list);
            // The primary index is looked up once. The chosen entry is kept even if the list
            // changes later, and it stays null when no entry is found.
            this.firstItem = ListUtils.getOrNull(list, DeviceTimeUtils.DeviceGroup.findPrimaryIndex(list));
        }

        @Override
        public final boolean containsChild(Listable listable) {
            DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice> entry = this.firstItem;
            // With no primary entry every listable counts as a child; otherwise only that exact
            // instance does, compared by reference.
            return entry == null || entry == listable;
        }

        @Override
        public final boolean isReadOnly() {
            DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice> entry = this.firstItem;
            // No primary entry means the group is not read-only.
            return entry != null && entry.isReadOnly();
        }

        @Override
        public final void writeXml(XmlUtils.XmlRequestBuilder xmlRequestBuilder, Node node) {
            DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice> entry = this.firstItem;
            // Without a primary entry nothing is written to the request.
            if (entry != null) {
                DeviceStatus.forwardNode(entry, xmlRequestBuilder, node);
            }
        }

        @Override
        public final ConnectionInfo createView(Context context) {
            DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice> entry = this.firstItem;
            return entry == null ? null : entry.createView(context);
        }

        @Override
        public final PanelBase asGroup() {
            // Returns itself, unlike FilterSection, which returns its primary device.
            return this;
        }
    }

    static final class FilterSection extends DeviceTimeUtils.PrimaryDeviceGroup<DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice>> {
        FilterSection(List<? extends DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice>> list) {
            super(list);
        }

        @Override
        public final PanelBase asGroup() {
            return this.primaryDevice;
        }
    }

    ReportPage(DeviceTimeUtils.ScheduledDevice device) {
        // Each page gets its own fresh CycleDetailsItem.
        super(device, new CycleDetailsItem());
    }

    @Override
    protected final void appendDetails(ResourceContext resourceContext, RowItem.RowBuilder rowBuilder) {
        // Rows follow a fixed order: the overview header, name, and battery level with its unit,
        // then the details header, secondary and primary text, total count, raw value and status.
        rowBuilder.addResource(StringIds.headerOverview).addResourcePair(resourceContext, StringIds.labelName, this.voltageLevel.getLabelResId()).addFormattedValue(resourceContext, StringIds.labelBatteryLevel, this.batteryLevel, StringIds.unitBatteryLevel, 2).addResource(StringIds.headerDetails)
                .addTextRow(resourceContext, StringIds.labelSecondary, this.data.getSecondaryText()).addTextRow(resourceContext, StringIds.labelPrimary, this.data.getPrimaryText()).addTextRow(resourceContext, StringIds.labelTotalCount, this.configNo)
                .addResourcePair(resourceContext, StringIds.labelRawValue, this.data.getRawValue()).addResourcePair(resourceContext, StringIds.labelStatus, this.data.getRowCount());
        // The network rows are added after all the detail rows above.
        this.adminInfos.addDetailRows(resourceContext, this.data, rowBuilder);
    }
}
