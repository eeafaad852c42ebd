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

final class ReportPage extends ConfiguredDevice<Devices.Device, CycleDetailsItem> {

    /**
     * Group that acts only through the entry at the primary index of its list. When that entry is
     * null, each method below falls back to a neutral result.
     */
    static final class CompositeFilter extends Devices.Group<Devices.Entry<? extends Devices.Device>> {
        private final Devices.Entry<? extends Devices.Device> firstItem;

        CompositeFilter(List<? extends Devices.Entry<? extends Devices.Device>> list) {
            super(list);
            // Only the primary entry is kept. The other list entries play no part in the overrides
            // below.
            this.firstItem = ListUtils.getOrNull(list, Devices.Group.findPrimaryIndex(list));
        }

        @Override
        public final boolean matches(Listable listable) {
            Devices.Entry<? extends Devices.Device> entry = this.firstItem;
            // With no primary entry everything matches. Otherwise only that same instance matches,
            // compared by identity rather than equals.
            return entry == null || entry == listable;
        }

        @Override
        public final boolean hasData() {
            Devices.Entry<? extends Devices.Device> entry = this.firstItem;
            // A group without a primary entry reports no data.
            return entry != null && entry.hasData();
        }

        @Override
        public final void writeXml(XmlUtils.XmlRequestBuilder xmlRequestBuilder, Node node) {
            Devices.Entry<? extends Devices.Device> entry = this.firstItem;
            // Without a primary entry nothing is added to the XML.
            if (entry != null) {
                DeviceStatus.forwardNode(entry, xmlRequestBuilder, node);
            }
        }

        @Override
        public final ConnectionInfo createLegend(Context context) {
            Devices.Entry<? extends Devices.Device> entry = this.firstItem;
            // Returns null when there is no primary entry.
            return entry == null ? null : entry.createLegend(context);
        }

        @Override
        public final PanelBase asFilter() {
            // The group serves as its own filter.
            return this;
        }
    }

    static final class FilterSection extends Devices.Section<Devices.Entry<? extends Devices.Device>> {
        FilterSection(List<? extends Devices.Entry<? extends Devices.Device>> list) {
            super(list);
        }

        @Override
        public final PanelBase asFilter() {
            // Unlike CompositeFilter, the section hands out the filter field it inherits, not
            // itself.
            return this.filter;
        }
    }

    ReportPage(Devices.Device device) {
        super(device, new CycleDetailsItem());
    }

    @Override
    protected final void fillLayout(ResourceContext resourceContext, RowItem.RowBuilder rowBuilder) {
        // The builder calls set the order in which the rows are shown. The overview rows come
        // first, then the detail rows.
        rowBuilder.addResource(StringIds.headerOverview).addResourcePair(resourceContext, StringIds.labelName, WeekChartModel.getDisplayName()).addFormattedValue(resourceContext, StringIds.labelBatteryLevel, this.batteryLevel, StringIds.unitBatteryLevel, 2).addResource(StringIds.headerDetails)
                .addTextRow(resourceContext, StringIds.labelSecondary, this.details.getSecondaryText()).addTextRow(resourceContext, StringIds.labelPrimary, this.details.getPrimaryText()).addTextRow(resourceContext, StringIds.labelTotalCount, this.totalCount)
                .addResourcePair(resourceContext, StringIds.labelRawValue, this.details.getRawValue()).addResourcePair(resourceContext, StringIds.labelStatus, this.details.getStatusText());
        // The timeline rows are added after all the detail rows above.
        TimelineItem.appendRows(resourceContext, this.details, rowBuilder);
    }
}
