/*
 * Month or year statistics list of TimelineItem entries, with a cursor for paging through them.
 * TimelineFactory queries a REST path for month and year ranges of the standard profile and
 * creates one model per range and profile; the range fixes the title date pattern. The cursor
 * starts at -1, so current first moves to entry 0 through next, and next and previous move it only
 * while a neighbour exists. fillRanges and getRows turn the model's totals into formatted summary
 * rows.
 */
package app.chart.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public final class TimelineModel extends app.device.config.DeviceStatistics<TimelineItem, app.water.setup.StandardProfile> {

    private final DateFormat titleFormat;

    private RangeStatistics.RangeBounds.RangeBoundsBuilder summaryRows = null;
    /**
     * -1 means no entry has been selected yet.
     */
    private int position = -1;

    private TimelineModel(app.water.setup.ServiceRange period, app.water.setup.StandardProfile profile) {
        super(profile);
        this.titleFormat = createFormat(period);
    }

    private static final DateFormat createFormat(app.water.setup.ServiceRange period) {
        switch (period) {
            case srMonth:
                // A month range titles entries with the full month name and year; any other range
                // uses the year alone.
                return new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
            default:
                return new SimpleDateFormat("yyyy", Locale.getDefault());
        }
    }

    /**
     * Indices 1 to 4 map to their own captions; any other value, including 0 and negatives, gets
     * the none caption.
     */
    public static final int titleResForIndex(int i) {
        switch (i) {
            case 1:
                return app.resources.ids.StringIds.periodFirst;
            case 2:
                return app.resources.ids.StringIds.periodSecond;
            case 3:
                return app.resources.ids.StringIds.periodThird;
            case 4:
                return app.resources.ids.StringIds.periodFourth;
        }
        return app.resources.ids.StringIds.periodNone;
    }

    @Override
    protected final void fillRanges(RangeStatistics.RangeBounds.RangeBoundsBuilder builder) {
        app.format3.IntFormatter.IntFormatterBase style = app.format3.IntFormatter.IntFormatterBase.create(true);
        int unit = this.statisticType.getLabelRes();
        // Only the last row carries the profile's unit label.
        builder.addFormattedRange(app.resources.ids.StringIds.summaryFirstCount, this.statFlowSum, style).addFormattedRange(app.resources.ids.StringIds.summarySecondCount, this.statFlowTotal, style).addFormattedRange(app.resources.ids.StringIds.summaryThirdCount, this.statCyclic, style).addFormattedRange(app.resources.ids.StringIds.summaryFourthCount, this.statFlowMeter, style).addFormattedRange(app.resources.ids.StringIds.summaryFifthCount, this.statFlowSensor, style).addFormattedRangeStyled(app.resources.ids.StringIds.summaryAmount, this.statFlowValue, style, unit);
    }

    @Override
    protected final TimelineItem newItem(int i) {
        return new TimelineItem();
    }

    public final String currentLabel() {
        int size = size();
        int current = this.position;
        // Null when the cursor is still -1 or is not below the current size.
        return size > current && current >= 0 ? get(current).label(this.titleFormat) : null;
    }

    public final List<RangeStatistics.RangeBounds> getRows() {
        // Built on the first call and cached, so later changes to the period index or the amounts are
        // not reflected.
        if (this.summaryRows == null) {
            app.format3.IntFormatter.IntFormatterBase style = app.format3.IntFormatter.IntFormatterBase.create(true);
            int unit = this.statisticType.getLabelRes();
            // The period row uses statLowFlowRate as the caption index, and the reference row
            // carries its own fixed unit.
            this.summaryRows = new RangeStatistics.RangeBounds.RangeBoundsBuilder().addRange(app.resources.ids.StringIds.summaryPeriod, titleResForIndex(this.statLowFlowRate)).addFormattedRangeStyled(app.resources.ids.StringIds.summaryAmount, this.statLowFlowValue, style, unit).addFormattedRangeStyled(app.resources.ids.StringIds.summaryReference, this.statLowFlowTemp, style, app.resources.ids.StringIds.referenceUnit);
        }
        return this.summaryRows;
    }

    public final TimelineItem next() {
        // Pre-increments, so from -1 the first call returns entry 0; at the last entry it returns
        // null and leaves the cursor where it is.
        return hasNext() ? get(++this.position) : null;
    }

    public final TimelineItem previous() {
        // From position 0 it returns null without moving, so the cursor never goes below 0 here.
        return hasPrevious() ? get(--this.position) : null;
    }

    public final TimelineItem current() {
        int current = this.position;
        // With no selection yet, this selects and returns the first entry; on an empty list it
        // returns null and the cursor stays -1.
        return current >= 0 ? get(current) : next();
    }

    public final boolean hasNext() {
        // For example, with size 3 this is true at position 1 and false at position 2.
        return size() > this.position + 1;
    }

    public final boolean hasPrevious() {
        return this.position - 1 >= 0;
    }

    public static final class TimelineFactory extends RangeStatistics.StatisticsQuery<app.water.setup.ServiceRange, app.water.setup.StandardProfile, TimelineModel, TimelineFactory> {
        private static final EnumSet<app.water.setup.ServiceRange> granularities = EnumSet.of(app.water.setup.ServiceRange.srMonth, app.water.setup.ServiceRange.srYear);
        private static final EnumSet<app.water.setup.StandardProfile> statuses = EnumSet.of(app.water.setup.StandardProfile.stStandard);

        @Override
        public final d.a.d.m.task.function.Processor.CloseableProcessor<? super app.core.Session, Object, TimelineFactory> createQuery(app.data.model.ResourceContext host, app.device.config.DeviceConfig config, app.data.model.LocaleInfo node, String fragmentKey, String optionsKey) {
            // The secondary REST path with index 10 is the key for this query.
            String key = config.getRestApi().resolveSecondaryPath(10);
            return new RangeStatistics.RangeQuery<>(new RangeStatistics.RangeQuery.RangeQueryParams<>(host, config, node, key, fragmentKey, optionsKey, granularities, statuses, this));
        }

        @Override
        final TimelineModel createResult(app.water.setup.ServiceRange period, app.water.setup.StandardProfile profile) {
            return new TimelineModel(period, profile);
        }
    }
}
