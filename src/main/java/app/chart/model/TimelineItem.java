package app.chart.model;

import java.text.DateFormat;
import java.util.List;

public final class TimelineItem extends app.device.config.StatisticsModel {

    private String labelCache = null;
    private RangeStatistics.RangeBounds.RangeBoundsBuilder rowsCache = null;

    TimelineItem() {
    }

    /**
     * The first call's format is cached. Later calls with another DateFormat still return the
     * first label.
     */
    public final String label(DateFormat dateFormat) {
        if (labelCache == null)
            labelCache = app.core.DateFormatter.format(dateFormat, this.date);

        return labelCache;
    }

    /**
     * Rows are built once and cached. The amount unit is always the one of stStandard.
     */
    public final List<RangeStatistics.RangeBounds> getRows() {
        if (rowsCache == null) {
            app.core.format.value.IntFormat.Style style = app.core.format.value.IntFormat.Style.create(true);
            int unit = app.water.setup.StandardProfile.stStandard.getUnit();
            this.rowsCache = new RangeStatistics.RangeBounds.RangeBoundsBuilder().addFormattedRange(app.resources.ids.StringIds.summaryFirstCount, this.firstCount, style).addFormattedRange(app.resources.ids.StringIds.summarySecondCount, this.secondCount, style).addFormattedRange(app.resources.ids.StringIds.summaryThirdCount, this.thirdCount, style).addFormattedRange(app.resources.ids.StringIds.summaryFourthCount, this.fourthCount, style).addFormattedRange(app.resources.ids.StringIds.summaryFifthCount, this.fifthCount, style).addFormattedRangeStyled(app.resources.ids.StringIds.summaryAmount, this.amount, style, unit);
        }

        return rowsCache;
    }
}
