/*
 * Shows temperature and humidity history as two charts, each with its list of value ranges, for a
 * day, week, month or year scale. For the day scale, previous and next buttons step a day offset.
 * A ChartRange holds the reference date, the offset and the scale. It is written in onSaveState
 * and read back in onConfigure. deliver re-applies the stored offset through updateRange, which
 * clamps it, sets the label and buttons, and calls refreshCharts. Scale changes go straight to
 * refreshCharts. refreshCharts draws both sensors from the series for the current scale through
 * updateChart. Each chart has a ChartMarker that shows the formatted x value and the y value with
 * the sensor's title as suffix.
 */
package app.ui.subpage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import c.a.a.a.c.h;

import app.chart.model.AlarmItem;
import app.chart.model.MonthChartModel;
import app.chart.model.RangeStatistics;
import app.core.DateFormatter;
import app.core.StringUtils;
import app.data.model.Bundle2;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;
import app.devices.pipes.list.TextAdapter;
import app.format.FloatFormatter;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.water.setup.ReminderInterval;
import app.water.setup.SensorType;

import de.zentedor.syr.connect.ui.view.UiSelectionPreviousNextView;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TemperatureHistoryPage extends ResultPageBase<TemperatureHistoryPage.HistoryPageState, MonthChartModel.MonthChartFactory> implements CsActionListSimple.ActionListener, UiSelectionPreviousNextView.SelectionListener {
    /**
     * onSaveState writes the range and onConfigure reads it under this same key.
     */
    private static final int rangeKey = ViewIds.keyChartRange;
    private ChartRange range;
    private com.github.mikephil.charting.charts.e_2 temperatureChart;
    private final TextAdapter temperatureAdapter = new TextAdapter();
    private com.github.mikephil.charting.charts.e_2 humidityChart;
    private final TextAdapter humidityAdapter = new TextAdapter();
    /**
     * Used only for the day label when the offset is neither 0 nor -1.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private CsActionListSimple selectionList;
    private UiSelectionPreviousNextView previousNextView;

    @Override
    final int getTitleViewId() {
        return ViewIds.historyContent;
    }

    @Override
    final MonthChartModel.MonthChartFactory createResult() {
        return new MonthChartModel.MonthChartFactory();
    }

    public static final class HistoryPageState extends ResultPageBase.ResultPageArgs<HistoryPageState, TemperatureHistoryPage> {
        public static final Parcelable.Creator<HistoryPageState> CREATOR = new Parcelable.Creator<HistoryPageState>() {

            @Override
            public final HistoryPageState createFromParcel(Parcel parcel) {
                return new HistoryPageState(parcel);
            }

            @Override
            public final HistoryPageState[] newArray(int size) {
                return new HistoryPageState[size];
            }
        };

        @Override
        protected final Class<TemperatureHistoryPage> getUiClass() {
            return TemperatureHistoryPage.class;
        }

        public HistoryPageState(AlarmItem dataRef) {
            super(dataRef);
        }

        private HistoryPageState(Parcel in) {
            super(in);
        }

        @Override
        protected final HistoryPageState copy() {
            return this;
        }
    }

    @Override
    protected final void onConfigure(ResourceActivity context, HistoryPageState state) {
        super.onConfigure(context, state);
        // A null context means a fresh start; a saved range is also missing when nothing was
        // written, and then the default is today, offset 0, day scale.
        this.range = context == null ? null : (ChartRange) context.getParcelable(rangeKey);
        if (this.range == null) {
            this.range = new ChartRange();
        }
        setContentLayout(LayoutIds.temperatureHistory);
        this.selectionList = (CsActionListSimple) findViewByIdChecked(ViewIds.historyScaleList);
        this.previousNextView = (UiSelectionPreviousNextView) findViewByIdChecked(ViewIds.historyPreviousNext);
        this.temperatureChart = (com.github.mikephil.charting.charts.e_2) findViewByIdChecked(ViewIds.temperatureChart);
        setupChart(this.temperatureChart, SensorType.stTemperature.getTitleRes());
        ((androidx.recyclerview.widget.RecyclerView) findViewByIdChecked(ViewIds.temperatureList)).setAdapter(this.temperatureAdapter);
        this.humidityChart = (com.github.mikephil.charting.charts.e_2) findViewByIdChecked(ViewIds.humidityChart);
        setupChart(this.humidityChart, SensorType.stHumidity.getTitleRes());
        ((androidx.recyclerview.widget.RecyclerView) findViewByIdChecked(ViewIds.humidityList)).setAdapter(this.humidityAdapter);
        if (context == null) {
            // On a fresh start the first scale entry is selected, which matches the day scale of
            // the new range.
            this.selectionList.setSelected(0);
        }
        this.previousNextView.setOnSelectionClickListener(this);
        CsActionListSimple.applyListenerTo(this.selectionList, this);
    }

    @Override
    public final void deliver(MonthChartModel.MonthChartFactory output) {
        super.deliver(output);
        // The stored offset is applied again, so a restored page gets the right label, button
        // states and day rows.
        updateRange(output, this.range.offset);
    }

    @Override
    protected final void onSaveState(Bundle2 outState) {
        super.onSaveState(outState);
        outState.putParcelable(rangeKey, this.range);
    }

    @Override
    public final void onSelectionChanged(CsActionListSimple view, int id, boolean itemState, boolean byUser) {
        boolean refresh = false;
        // Only checked items that the user chose react here. Ids 0 to 3 map to day, week, month
        // and year; other ids change nothing. The day offset is kept when the scale changes.
        if (view == this.selectionList && byUser && itemState) {
            switch (id) {
                case 0:
                    this.range.timeScale = ReminderInterval.srDay;
                    refresh = true;
                    break;
                case 1:
                    this.range.timeScale = ReminderInterval.srWeek;
                    refresh = true;
                    break;
                case 2:
                    this.range.timeScale = ReminderInterval.srMonth;
                    refresh = true;
                    break;
                case 3:
                    this.range.timeScale = ReminderInterval.srYear;
                    refresh = true;
                    break;
            }
            if (refresh) {
                // Before the first result arrives there is nothing to redraw; the new scale is
                // still applied once deliver runs.
                MonthChartModel.MonthChartFactory output = getResultData();
                if (output != null) {
                    refreshCharts(output);
                }
            }
        }
    }

    @Override
    public final void onNextClicked(UiSelectionPreviousNextView view) {
        if (view == this.previousNextView) {
            MonthChartModel.MonthChartFactory output = getResultData();
            if (output != null) {
                // May go past 0 here; updateRange brings it back.
                updateRange(output, this.range.offset + 1);
            }
        }
    }

    @Override
    public final void onPreviousClicked(UiSelectionPreviousNextView view) {
        if (view == this.previousNextView) {
            MonthChartModel.MonthChartFactory output = getResultData();
            if (output != null) {
                updateRange(output, this.range.offset - 1);
            }
        }
    }

    // The day offset is limited to the range -6..0
    private final void updateRange(MonthChartModel.MonthChartFactory data, int offset) {
        // An offset at or below -6 becomes -6 and disables previous; an offset at or above 0
        // becomes 0 and disables next. For example, stepping next from 0 gives 1, which is set
        // back to 0; -7 becomes -6; -3 stays as it is with both buttons enabled.
        boolean can2 = false;
        boolean can1 = offset <= -6;
        if (offset >= 0) {
            can2 = true;
        }
        if (!can2) {
            offset = can1 ? -6 : offset;
        } else {
            offset = 0;
        }
        this.range.offset = offset;
        this.previousNextView.setPreviousEnabled(!can1);
        this.previousNextView.setNextEnabled(!can2);
        // Offset 0 shows today and -1 shows yesterday. Any other offset shows the reference date
        // moved by that many days; -3 shows the date three days before it.
        int i = this.range.offset;
        if (i != -1) {
            if (i != 0) {
                this.previousNextView.setText(DateFormatter.format(this.dateFormat, MonthChartModel.addDays(this.range.date, this.range.offset)));
            } else {
                this.previousNextView.setText(StringIds.historyToday);
            }
        } else {
            this.previousNextView.setText(StringIds.historyYesterday);
        }
        refreshCharts(data);
    }

    private final void refreshCharts(MonthChartModel.MonthChartFactory output) {
        // The previous/next control is visible only on the day scale, because the offset is used
        // only there.
        ViewUtils.setVisibleIf(this.range.timeScale == ReminderInterval.srDay, this.previousNextView);
        RangeStatistics.StatisticBucket<ReminderInterval, SensorType, MonthChartModel> rowSet = output.getOrCreateSeries(this.range.timeScale);
        MonthChartModel humiditySet = rowSet.getOrCreateResult(SensorType.stHumidity);
        MonthChartModel result = rowSet.getOrCreateResult(SensorType.stTemperature);
        // Humidity has a y range fixed at 0 to 100. Temperature has only its minimum fixed at 0,
        // and its maximum is left to the chart.
        updateChart(this.humidityChart, humiditySet, Float.valueOf(0.0f), Float.valueOf(100.0f), getContext(), this.range);
        this.humidityAdapter.setItems(humiditySet.getRanges(), true);
        MonthChartModel monthChartModel = result;
        updateChart(this.temperatureChart, monthChartModel, Float.valueOf(0.0f), null, getContext(), this.range);
        this.temperatureAdapter.setItems(result.getRanges(), true);
    }

    private static final void setupChart(com.github.mikephil.charting.charts.e_2 chart, int type) {
        c.a.a.a.c.c_2 pLegend;
        if (chart != null) {
            ChartSubpageFragment.configureChart(chart);
            Context context = chart.getContext();
            // An existing legend is reused; a new one is created and styled only when the chart
            // has none. It then gets the sensor title text.
            c.a.a.a.c.c_2 legend = chart.D();
            if (legend == null) {
                pLegend = ChartSubpageFragment.styleLegend(chart);
            } else {
                pLegend = legend;
            }
            pLegend.n(StringUtils.getString(context, type));
            // Each chart gets its own marker built with the same title resource, so the marker
            // suffix matches the legend.
            h mv = new ChartMarker(context, type);
            mv.setChartView(chart);
            chart.setMarker(mv);
        }
    }

    private static final void updateChart(com.github.mikephil.charting.charts.e_2 chart, MonthChartModel data, Float minYValue, Float maxYValue, Context context, ChartRange range2) {
        ChartSubpageFragment.resetZoom(chart);
        chart.getXAxis().U(new FloatFormatter.FloatFormatterAdapter(data));
        float valueRange = data.getRange();
        c.a.a.a.c.a_2 ra = chart.getAxisLeft();
        // The value passed is 1 when the range is at least 1, and 0.5 when it is at least 0.5.
        // Otherwise the range is cut down to one decimal, with 0.1 as the lowest value. For
        // example, 0.37 gives 0.3, and 0.04 gives 0.1.
        ra.Q(valueRange >= 1.0f ? 1.0f : valueRange >= 0.5f ? 0.5f : Math.max(((float) ((int) (10.0f * valueRange))) / 10.0f, 0.1f));
        // A null bound and a given bound take different axis calls.
        if (minYValue == null) {
            ra.J();
        } else {
            ra.L(minYValue);
        }
        if (maxYValue == null) {
            ra.I();
        } else {
            ra.K(maxYValue);
        }
        c.a.a.a.c.d_2 marker = chart.getMarker();
        // The marker needs the current model as reference data so it can format the x value of a
        // highlighted entry.
        if (marker instanceof ChartMarker) {
            ((ChartMarker) marker).setReferenceData(data);
        }
        c.a.a.a.c.c_2 label = chart.E();
        boolean visible = false;
        // The top label is created only on the year scale. On other scales an existing label is
        // hidden, and none is created.
        if (range2.timeScale == ReminderInterval.srYear) {
            if (label == null) {
                label = ChartSubpageFragment.createTopLegend(chart);
            }
            label.n(StringUtils.getString(context, StringIds.chartYearLabel));
            visible = true;
        }
        if (label != null) {
            label.g(visible);
        }
        // The day scale plots only the rows of the reference date moved by the offset; the other
        // scales plot all rows.
        ChartSubpageFragment.setChartData(chart, range2.timeScale == ReminderInterval.srDay ? data.findRowsForDay(MonthChartModel.addDays(range2.date, range2.offset)) : data.getRows());
        chart.invalidate();
    }

    /**
     * The reference date is fixed when the range is created or read back, so the day offsets stay
     * relative to that one day. Reading follows the same order as writing: date, offset, scale.
     */
    private static final class ChartRange implements Parcelable {
        public static final Parcelable.Creator<ChartRange> CREATOR = new Parcelable.Creator<ChartRange>() {

            @Override
            public final ChartRange createFromParcel(Parcel source) {
                return new ChartRange(source);
            }

            @Override
            public final ChartRange[] newArray(int size) {
                return new ChartRange[size];
            }
        };
        private final Date date;
        private int offset;
        private ReminderInterval timeScale;

        ChartRange() {
            this.date = new Date();
            this.offset = 0;
            this.timeScale = ReminderInterval.srDay;
        }

        private ChartRange(Parcel in) {
            this.date = ParcelUtils.readDateOrNow(in);
            this.offset = ParcelUtils.readInt(in);
            this.timeScale = ParcelUtils.readEnumOrDefault(in, ReminderInterval.srDay);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.writeDateValue(dest, this.date);
            ParcelUtils.writeInt(dest, this.offset);
            ParcelUtils.writeEnum(dest, this.timeScale);
        }
    }

    private static final class ChartMarker extends ChartSubpageFragment.ChartMarkerView<FloatFormatter> {
        /**
         * A space followed by the sensor title text, appended to the y value.
         */
        private final String unitSuffix;

        public ChartMarker(Context context, int type) {
            super(context);
            this.unitSuffix = " " + StringUtils.getString(getContext(), type);
        }

        @Override
        public final void a(c.a.a.a.d.j entry, c.a.a.a.f.c_2 highlight) {
            String clipRightText;
            String clipLeftText;
            // With no entry or no reference data both texts become null; otherwise the x value is
            // formatted by the model and the y value is shown with one decimal and the suffix.
            if (entry == null || this.referenceData == null) {
                clipLeftText = null;
                clipRightText = null;
            } else {
                clipLeftText = ((FloatFormatter) this.referenceData).format(entry.r());
                clipRightText = StringUtils.formatValue(entry.o(), 1, false) + this.unitSuffix;
            }
            setTexts(clipLeftText, clipRightText);
            super.a(entry, highlight);
        }
    }
}
