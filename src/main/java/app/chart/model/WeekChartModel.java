/*
 * Weekly statistics list of DayChartItem entries for water or salt. WeekChartFactory builds it,
 * always asking for the week range and, depending on its constructor flag, for both liquid types
 * or for salt alone. format labels an x position with the entry's month abbreviation, and
 * fillRanges writes the summary rows. findRowsForYear picks the entries dated in a given year,
 * sets each one's x to its 0-based month, and returns them only when at least two match.
 * currentYearRows and previousYearRows apply it to the year the model was created in and to the
 * year before.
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

public final class WeekChartModel extends app.device.config.StatisticsModel<DayChartItem, app.water.setup.LiquidType> implements app.format.FloatFormatter {

    /**
     * Fixed at construction, so a model kept past the turn of the year still treats the old year
     * as current.
     */
    private final Date today = new Date();
    private final DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
    private final DateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());

    private WeekChartModel(app.water.setup.LiquidType type) {
        super(type);
    }

    @Override
    public final String format(float f) {

        // x is truncated, so 2.9f reads entry 2, and a missing entry yields an empty label; the
        // item caches its first label, so this shows month text only if the month format was the
        // first format used on that item.
        DayChartItem item = app.core.ListUtils.elementAt(this, (int)f);

        return item != null ? item.label(this.monthFormat) : "";
    }

    @Override
    protected final void fillRanges(RangeStatistics.RangeBounds.RangeBoundsBuilder builder) {
        app.format3.IntFormatter.IntFormatterBase intStyle = app.format3.IntFormatter.IntFormatterBase.create(true);
        app.format3.FloatFormatter.FloatFormatterBase floatStyle = app.format3.FloatFormatter.FloatFormatterFactory.createFormatterTrim(true, 0, false);
        int unit = this.statisticType.getLabelRes();
        // Salt and any other type leave out the count and daily amount and show every value in the
        // base unit.
        if (this.statisticType == app.water.setup.LiquidType.stWater) {
            // the last two amounts are shown in the larger unit
            int largeUnit = this.statisticType.getIconRes();
            // For example, a yearlyChange of 2500 is shown as 2.5 in the large unit.
            builder.addFormattedRangeStyled(app.resources.ids.StringIds.weeklyCount, this.maxValue, intStyle, unit).addFormattedValue(app.resources.ids.StringIds.weeklyFirstAmount, this.dailyChange, floatStyle, unit).addFormattedValue(app.resources.ids.StringIds.weeklySecondAmount, this.weeklyChange, floatStyle, unit).addFormattedValue(app.resources.ids.StringIds.weeklyThirdAmount, this.yearlyChange / 1000f, floatStyle, largeUnit).addFormattedValue(app.resources.ids.StringIds.weeklyFourthAmount, this.lastYearChange / 1000f, floatStyle, largeUnit);
        } else {
            app.format3.FloatFormatter.FloatFormatterBase decimalStyle = app.format3.FloatFormatter.FloatFormatterFactory.createFormatterTrim(true, 1, false);
            builder.addFormattedValue(app.resources.ids.StringIds.weeklySecondAmount, this.weeklyChange, decimalStyle, unit).addFormattedValue(app.resources.ids.StringIds.weeklyThirdAmount, this.yearlyChange, decimalStyle, unit).addFormattedValue(app.resources.ids.StringIds.weeklyFourthAmount, this.lastYearChange, decimalStyle, unit);
        }
    }

    @Override
    protected final DayChartItem newItem(int i) {
        return new DayChartItem(i, this.statisticType);
    }

    public final List<c.a.a.a.d.c_2> findRowsForYear(Date date) {
        List rows = new ArrayList();
        for (DayChartItem item : this) {
            Date itemDate = item != null ? item.getDate() : null;
            // Compares four-digit year text, so any date in the same calendar year matches
            // regardless of month or day.
            if ((itemDate != null) && this.yearFormat.format(date).equals(this.yearFormat.format(itemDate))) {
                Calendar instance = Calendar.getInstance();
                instance.setTime(itemDate);
                // Calendar field 2 is the month
                int month = instance.get(2);
                // Calendar months start at 0, so a January item gets x 0 and a December item
                // gets x 11. The item itself is changed.
                item.s(month);
                rows.add(item);
            }
        }
        // Fewer than two matches give null instead of a list.
        return rows.size() > 1 ? rows : null;
    }

    public final List<c.a.a.a.d.c_2> currentYearRows() {
        return findRowsForYear(this.today);
    }

    public final List<c.a.a.a.d.c_2> previousYearRows() {
        Calendar instance = Calendar.getInstance();
        // Moves today back one calendar year and reuses the year match, so items dated in the year
        // before are returned.
        instance.setTime(this.today);
        // Calendar field 1 is the year
        instance.add(1, -1);
        return findRowsForYear(instance.getTime());
    }

    public static final class WeekChartFactory extends RangeStatistics.StatisticsQuery<app.water.setup.ReminderInterval, app.water.setup.LiquidType, WeekChartModel, WeekChartFactory> {
        private static final EnumSet<app.water.setup.ReminderInterval> weekTypes = EnumSet.of(app.water.setup.ReminderInterval.srWeek);
        private static final EnumSet<app.water.setup.LiquidType> waterTypes = EnumSet.of(app.water.setup.LiquidType.stWater, app.water.setup.LiquidType.stSalt);
        private static final EnumSet<app.water.setup.LiquidType> saltTypes = EnumSet.of(app.water.setup.LiquidType.stSalt);
        /**
         * Created on the first getAxisFormatter call and reused after that.
         */
        private c.a.a.a.e.e_2 axisFormatter = null;
        /**
         * True requests both water and salt, false requests salt alone.
         */
        private final boolean showWater;

        public WeekChartFactory(boolean waterFormat) {
            this.showWater = waterFormat;
        }

        @Override
        public final d.a.d.m.task.function.Processor.CloseableProcessor<? super app.core.Session, Object, WeekChartFactory> createQuery(app.data.model.ResourceContext section, app.device.config.DeviceConfig data, app.data.model.LocaleInfo rowItem, String fragmentKey, String optionsKey) {
            // The secondary REST path with index 12 is the key for this query.
            String key = data.getRestApi().resolveSecondaryPath(12);
             EnumSet type =  weekTypes;
             EnumSet state = this.showWater ? waterTypes : saltTypes;
             RangeStatistics.RangeQuery.RangeQueryParams queryParams =  new RangeStatistics.RangeQuery.RangeQueryParams<>(section, data, rowItem, key, fragmentKey, optionsKey, type, state, this);
            return new RangeStatistics.RangeQuery<>(queryParams);
        }

        @Override
        final WeekChartModel createResult(app.water.setup.ReminderInterval range, app.water.setup.LiquidType type) {
            // Only the liquid type reaches the model; the range argument does not affect it.
            return new WeekChartModel(type);
        }

        public final c.a.a.a.e.e_2 getAxisFormatter() {

            if (this.axisFormatter == null) {
                this.axisFormatter = new DayChartItem.ValueAxisFormatter();
            }

            return this.axisFormatter;
        }
    }
}
