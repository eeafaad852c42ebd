package app.chart.model;

import java.text.DateFormat;
import java.util.EnumSet;
import java.util.List;

import app.core.ListUtils;
import app.core.Session;
import app.data.model.LocaleInfo;
import app.data.model.ResourceContext;
import d.a.d.m.task.function.Processor;
import app.device.config.CounterStatistics;
import app.device.config.DeviceConfig;
import app.format.FloatFormatter;
import app.format3.IntFormatter;
import app.resources.ids.StringIds;
import app.water.setup.FillPhase;
import app.water.setup.ReminderInterval;

/**
 * Fill cycles of one range: one stacked bar per period, labelled on the x axis with the period's
 * date, and the counters as rows.
 */
public final class DateAxisFormatter extends CounterStatistics<DateAxisSeries, FillPhase> implements FloatFormatter {
    private final DateFormat axisFormat;

    private DateAxisFormatter(ReminderInterval range, FillPhase type) {
        super(type);
        // The x axis is labelled as in the month and week charts.
        this.axisFormat = MonthChartModel.createFormat(range);
    }

    @Override
    public final String format(float value) {
        // The axis value is truncated to a bar index; an index with no bar gives an empty label.
        DateAxisSeries series = ListUtils.getOrNull(this, (int) value);
        return series != null ? series.formatDate(this.axisFormat) : "";
    }

    @Override
    protected final void fillRanges(RangeStatistics.RangeBounds.RangeBoundsBuilder builder) {
        IntFormatter.IntFormatterBase style = IntFormatter.IntFormatterBase.create(true);
        // The checksum is not shown.
        builder.addFormattedRange(StringIds.labelLfvCount, this.lastFailedValue, style).addFormattedRange(StringIds.labelCwvCount, this.currentWriteValue, style).addFormattedRange(StringIds.labelCmvCount, this.currentMaxValue, style).addFormattedRange(StringIds.labelCyvCount, this.currentYearValue, style).addFormattedRange(StringIds.labelLyvCount, this.lastYearValue, style).addFormattedRange(StringIds.labelLrcCount, this.lastRecordCount, style);
    }

    @Override
    protected final DateAxisSeries newItem(int index) {
        return new DateAxisSeries(index);
    }

    /**
     * The bars, or null when there are none, so the chart shows its no-data text.
     */
    public final List<c.a.a.a.d.c_2> getEntries() {
        return isEmpty() ? null : ListUtils.<c.a.a.a.d.c_2>copyList(this);
    }

    public static final class DateAxisBuilder extends RangeStatistics.StatisticsQuery<ReminderInterval, FillPhase, DateAxisFormatter, DateAxisBuilder> {
        /**
         * The query covers the three ranges of the page's selector and the fill cycles.
         */
        private static final EnumSet<ReminderInterval> ranges = EnumSet.of(ReminderInterval.srWeek, ReminderInterval.srMonth, ReminderInterval.srYear);
        private static final EnumSet<FillPhase> phases = EnumSet.of(FillPhase.stFillCycles);
        /**
         * Created on first request and then reused by this builder.
         */
        private c.a.a.a.e.e_2 valueFormatter = null;

        @Override
        public final Processor.CloseableProcessor<? super Session, Object, DateAxisBuilder> createQuery(ResourceContext context, DeviceConfig config, LocaleInfo dataSource, String startDate, String endDate) {
            // Statistic method 4 is the default statistic.
            return new RangeStatistics.RangeQuery<>(new RangeStatistics.RangeQuery.RangeQueryParams<>(context, config, dataSource, config.getRestApi().resolveSecondaryPath(4), startDate, endDate, ranges, phases, this));
        }

        @Override
        final DateAxisFormatter createResult(ReminderInterval range, FillPhase phase) {
            return new DateAxisFormatter(range, phase);
        }

        /**
         * Labels the top of each stacked bar with its number of fill cycles.
         */
        public final c.a.a.a.e.e_2 getValueFormatter() {
            if (this.valueFormatter == null) {
                this.valueFormatter = new DateAxisSeries.AxisValueFormatter();
            }
            return this.valueFormatter;
        }
    }
}
