/*
 * Report screen for a static device that starts with a fresh CycleSummaryItem.
 */
package app.chart.model;

final class SeriesBinding extends AbstractReportScreen<DeviceTimeUtils.StaticDevice, CycleSummaryItem> {

    SeriesBinding(DeviceTimeUtils.StaticDevice device, boolean enabled) {
        super(device, new CycleSummaryItem(), enabled);
    }
}
