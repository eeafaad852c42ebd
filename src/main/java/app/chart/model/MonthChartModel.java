/*
 * Statistics list of DateLabel entries for humidity or temperature. MonthChartFactory builds it by
 * querying a REST path for day, week, month and year ranges of those two sensor types, creating
 * one model per range and type. The range fixes the axis date pattern once in the constructor, and
 * format then turns a whole-number x value into that entry's date label. fillRanges writes
 * maximum, minimum and average rows. getRows and findRowsForDay hand entries to the chart only
 * when more than one point exists.
 */
package app.chart.model;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public final class MonthChartModel extends app.device.config.InterpolatedStatistics<DateLabel, app.water.setup.SensorType> implements app.format.FloatFormatter {

    private final DateFormat axisFormat;
    /**
     * Compares days by their yyyyMMdd text, so the time of day is ignored.
     */
    private final DateFormat dateKeyFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    private MonthChartModel(app.water.setup.ReminderInterval range,
                            app.water.setup.SensorType type) {
        super(type);
        this.axisFormat = createFormat(range);
    }

    /**
     * srDay shows hours and minutes, srWeek and srMonth show day and month, and every other range
     * shows a week number.
     */
    static final DateFormat createFormat(app.water.setup.ReminderInterval range) {
        switch (range) {
            case srDay:
                return new SimpleDateFormat("HH:mm", Locale.getDefault());
            case srWeek:
            case srMonth:
                return new SimpleDateFormat("dd.MM.", Locale.getDefault());
            default:
                // week-year pattern letter "Y" needs API 24
                if (Build.VERSION.SDK_INT >= 24)
                    return new SimpleDateFormat("w/YY", Locale.getDefault());
                return new SimpleDateFormat("w", Locale.getDefault());
        }
    }

    /**
     * The shift is applied as hours, so a negative i moves the date back; for example, i = -2
     * moves it 48 hours earlier.
     */
    public static final Date addDays(Date date, int i) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Calendar field 10 is the hour; the shift is given in whole days
        instance.add(10, i * 24);
        return instance.getTime();
    }

    @Override
    public final String format(float f) {

        // Only integral x values map to an entry: 3.0f reads entry 3, but 2.6f rounds to 3 and
        // truncates to 2, so it gets an empty label, as does an index with no entry.
        int round = Math.round(f);
        DateLabel entry = round == (int) f ? app.core.ListUtils.elementAt(this, round) : null;
        return entry != null ? entry.formatDate(this.axisFormat) : "";
    }

    @Override
    protected final void fillRanges(RangeStatistics.RangeBounds.RangeBoundsBuilder builder) {
        app.format3.FloatFormatter.FloatFormatterBase style = app.format3.FloatFormatter.FloatFormatterFactory.createFormatter(true, 0);
        // The unit label comes from the sensor type and is attached to all three rows.
        int unit = this.statisticType.getLabelRes();
        int maximumLabel;
        int minimumLabel;
        int averageLabel;
        // Any type other than humidity gets the temperature captions.
        if (this.statisticType == app.water.setup.SensorType.stHumidity) {
            maximumLabel = app.resources.ids.StringIds.humidityMaximum;
            minimumLabel = app.resources.ids.StringIds.humidityMinimum;
            averageLabel = app.resources.ids.StringIds.humidityAverage;
        } else {
            maximumLabel = app.resources.ids.StringIds.temperatureMaximum;
            minimumLabel = app.resources.ids.StringIds.temperatureMinimum;
            averageLabel = app.resources.ids.StringIds.temperatureAverage;
        }
        builder.addFormattedValue(maximumLabel, this.maxValue, style, unit).addFormattedValue(minimumLabel, this.minValue, style, unit).addFormattedValue(averageLabel, this.avgValue, style, unit);
    }

    @Override
    protected final DateLabel newItem(int i) {
        return new DateLabel(i);

    }

    public final List<c.a.a.a.d.j> getRows() {
        // An empty or single-entry list returns null instead of a list.
        return this.size() > 1 ? app.core.ListUtils.copyList(this) : null;
    }

    public final List<c.a.a.a.d.j> findRowsForDay(Date date) {
        List rows = new ArrayList();
        for (DateLabel entry : this) {
            Date entryDate = entry != null ? entry.getDate() : null;
            // Keeps each non-null entry whose date falls on the same calendar day as the given
            // date.
            if ((entryDate != null) && this.dateKeyFormat.format(date).equals(this.dateKeyFormat.format(entryDate)))
                rows.add(entry);
        }
        // Fewer than two matches give null, as in getRows.
        return rows.size() > 1 ? rows : null;
    }

    public final float getRange() {
        // Absolute spread, so a maximum of 30 and a minimum of 18 give 12 either way round.
        return Math.abs(this.maxValue - this.minValue);
    }

    public static final class MonthChartFactory extends RangeStatistics.StatisticsQuery<app.water.setup.ReminderInterval, app.water.setup.SensorType, MonthChartModel, MonthChartFactory> {
        /**
         * Ranges and sensor types the query requests; createResult is called for the combinations
         * it returns.
         */
        private static final EnumSet<app.water.setup.ReminderInterval> dayTypes = EnumSet.of(app.water.setup.ReminderInterval.srWeek, app.water.setup.ReminderInterval.srMonth, app.water.setup.ReminderInterval.srYear, app.water.setup.ReminderInterval.srDay);
        private static final EnumSet<app.water.setup.SensorType> sensorTypes = EnumSet.of(app.water.setup.SensorType.stHumidity, app.water.setup.SensorType.stTemperature);

        @Override
        public final d.a.d.m.task.function.Processor.CloseableProcessor<? super app.core.Session, Object, MonthChartFactory> createQuery(app.data.model.ResourceContext section, app.device.config.DeviceConfig data, app.data.model.LocaleInfo rowItem, String subclass, String fragmentKey) {
            // The secondary REST path with index 7 is the key for this query.
            String key = data.getRestApi().resolveSecondaryPath(7);
            EnumSet states = dayTypes;
            EnumSet types = sensorTypes;
            RangeStatistics.RangeQuery.RangeQueryParams queryParams =
                    new RangeStatistics.RangeQuery.RangeQueryParams<>(section, data, rowItem, key, subclass, fragmentKey, states, types, this);
            return new RangeStatistics.RangeQuery<>(queryParams);
        }

        @Override
        final MonthChartModel createResult(app.water.setup.ReminderInterval range, app.water.setup.SensorType type) {
            // Each range and type combination gets its own new model, with its own axis format.
            return new MonthChartModel(range, type);
        }
    }
}
