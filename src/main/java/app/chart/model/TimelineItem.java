/*
 * Sensor reading that formats its timestamp and six summary values for display, caching both the
 * first label and the row builder.
 */
package app.chart.model;

import java.text.DateFormat;
import java.util.List;

public final class TimelineItem extends app.device.config.SensorReading {

    private String labelCache = null;
    private RangeStatistics.RangeBounds.RangeBoundsBuilder rowsCache = null;

    TimelineItem() {
    }

    public final String label(DateFormat dateFormat) {
        // The label is cached per item, so a later call with a different format still returns the
        // first label.
        if (labelCache == null)
            labelCache = app.core.DateFormatter.format(dateFormat, this.timestamp);

        return labelCache;
    }

    public final List<RangeStatistics.RangeBounds> getRows() {
        // Built once, so later changes to the readings are not shown; only the last row carries
        // the standard profile's unit label.
        if (rowsCache == null) {
            app.format3.IntFormatter.IntFormatterBase style = app.format3.IntFormatter.IntFormatterBase.create(true);
            int unit = app.water.setup.StandardProfile.stStandard.getLabelRes();
            this.rowsCache = new RangeStatistics.RangeBounds.RangeBoundsBuilder().addFormattedRange(app.resources.ids.StringIds.summaryFirstCount, this.startValue, style).addFormattedRange(app.resources.ids.StringIds.summarySecondCount, this.targetValue, style).addFormattedRange(app.resources.ids.StringIds.summaryThirdCount, this.currentValue, style).addFormattedRange(app.resources.ids.StringIds.summaryFourthCount, this.minValue, style).addFormattedRange(app.resources.ids.StringIds.summaryFifthCount, this.fullScale, style).addFormattedRangeStyled(app.resources.ids.StringIds.summaryAmount, this.fillValue, style, unit);
        }

        return rowsCache;
    }
}
