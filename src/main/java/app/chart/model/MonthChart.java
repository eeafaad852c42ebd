/*
 * Monthly statistics chart: a list of MonthEntry items for one profile, built by MonthChartBuilder
 * through a range query limited to the week interval and the standard profile. It fills range rows
 * with three counts and two volumes. It labels the x axis by turning an index into a month
 * abbreviation. It also groups entries by calendar year for the current and previous year. The
 * reference date and both formats are fixed when the chart is constructed.
 */
package app.chart.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import app.core.ListUtils;
import app.core.Session;
import app.format3.FloatFormatter.FloatFormatterBase;
import app.format3.FloatFormatter.FloatFormatterFactory;
import app.format3.IntFormatter;
import app.data.model.LocaleInfo;
import app.data.model.ResourceContext;
import d.a.d.m.task.function.Processor;
import app.device.config.CounterStatistics2;
import app.device.config.DeviceConfig;
import app.format.FloatFormatter;
import app.resources.ids.StringIds;
import app.water.setup.ProfileType;
import app.water.setup.ReminderInterval;

public final class MonthChart extends CounterStatistics2<MonthEntry, ProfileType> implements FloatFormatter {
    public static final class MonthChartBuilder extends RangeStatistics.StatisticsQuery<ReminderInterval, ProfileType, MonthChart, MonthChartBuilder> {
        private static final EnumSet<ReminderInterval> intervals = EnumSet.of(ReminderInterval.srWeek);
        private c.a.a.a.e.e_2 axisFormatter = null;
        private static final EnumSet<ProfileType> profiles = EnumSet.of(ProfileType.stStandard);

        @Override
        final MonthChart createResult(ReminderInterval reminderInterval, ProfileType profileType) {
            return new MonthChart(profileType);
        }

        @Override
        public final Processor.CloseableProcessor<? super Session, Object, MonthChartBuilder> createQuery(ResourceContext resourceContext, DeviceConfig deviceConfig, LocaleInfo dataSource, String title, String subtitle) {
            // The interval and profile sets passed here limit which combinations createResult is
            // called for.
            return new RangeStatistics.RangeQuery<>(new RangeStatistics.RangeQuery.RangeQueryParams<>(resourceContext, deviceConfig, dataSource, deviceConfig.getRestApi().resolveSecondaryPath(11), title, subtitle, intervals, profiles, this));
        }

        /**
         * Created on first request and reused by later calls on the same builder.
         */
        public final c.a.a.a.e.e_2 getAxisFormatter() {
            if (this.axisFormatter == null) {
                this.axisFormatter = new MonthEntry.MonthAxisFormatter();
            }
            return this.axisFormatter;
        }
    }

    @Override
    public final String format(float value) {
        // The float is truncated to an index, so 2.7 reads entry 2 and -0.5 reads entry 0; when
        // getOrNull gives no entry the label is empty.
        MonthEntry monthEntry = ListUtils.getOrNull(this, (int) value);
        return monthEntry != null ? monthEntry.formatDate(this.monthFormat) : "";
    }

    @Override
    protected final void fillRanges(RangeStatistics.RangeBounds.RangeBoundsBuilder rangeBoundsBuilder) {
        // Counts use the int formatter with the statistic's label resource as style. The two
        // volumes are divided by 1000 first, so 12500 is passed as 12.5, and they use the icon
        // resource as style.
        IntFormatter.IntFormatterBase countFormatter = IntFormatter.IntFormatterBase.create(true);
        FloatFormatterBase volumeFormatter = FloatFormatterFactory.createFormatterTrim(true, 0, false);
        int countStyle = this.statisticType.getLabelRes();
        int volumeStyle = this.statisticType.getIconRes();
        rangeBoundsBuilder.addFormattedRangeStyled(StringIds.labelLtvCount, this.ltvCount, countFormatter, countStyle).addFormattedRangeStyled(StringIds.labelCdcCount, this.cdcCount, countFormatter, countStyle).addFormattedRangeStyled(StringIds.labelCwcCount, this.cwcCount, countFormatter, countStyle).addFormattedValue(StringIds.labelCycCount, this.cycCount / 1000.0f, volumeFormatter, volumeStyle).addFormattedValue(StringIds.labelLycCount, this.lycCount / 1000.0f, volumeFormatter, volumeStyle);
    }

    @Override
    protected final MonthEntry newItem(int index) {
        return new MonthEntry(index);
    }

    private final Date today;
    private final DateFormat monthFormat;
    private final DateFormat yearFormat;

    /** Returns the entries of the year of the given date, or null if there is at most one. */
    public final List<c.a.a.a.d.c_2> findEntriesOnSameMonth(Date date) {
        List<c.a.a.a.d.c_2> entries = new ArrayList<>();
        for (MonthEntry monthEntry : this) {
            Date entryDate = monthEntry != null ? monthEntry.getDate() : null;
            if (entryDate != null && this.yearFormat.format(date).equals(this.yearFormat.format(entryDate))) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(entryDate);
                monthEntry.s(calendar.get(2));
                entries.add(monthEntry);
            }
        }
        return entries.size() <= 1 ? null : entries;
    }

    public final List<c.a.a.a.d.c_2> getCurrentEntries() {
        return findEntriesOnSameMonth(this.today);
    }

    public final List<c.a.a.a.d.c_2> getPreviousYearEntries() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.today);
        // Field 1 is Calendar.YEAR, so this moves the stored date back exactly one year before
        // grouping.
        calendar.add(1, -1);
        return findEntriesOnSameMonth(calendar.getTime());
    }

    private MonthChart(ProfileType profileType) {
        super(profileType);
        // today is captured once here, so a chart kept past the end of a year still groups by the
        // year it was built in.
        this.today = new Date();
        this.monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        this.yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    }
}
