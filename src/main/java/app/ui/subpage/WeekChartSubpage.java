/*
 * Shows the week series of a MonthChart in a chart view and lists that series' ranges below it.
 * The base class fills the empty builder from createResult and passes it to deliver. deliver
 * configures the chart, attaches the adapter, takes the srWeek series result for the stStandard
 * profile, and draws two data sets built from getCurrentEntries and getPreviousYearEntries.
 * onConfigure must have found the chart and recycler views before deliver runs. UnitMarkerView
 * shows the x value formatted by the series and the y value with one decimal plus a unit suffix.
 */
package app.ui.subpage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import app.format.FloatFormatter;
import app.chart.model.AlarmItem;
import app.chart.model.MonthChart;
import app.water.setup.ProfileType;
import app.water.setup.ReminderInterval;
import app.devices.pipes.list.TextAdapter;
import app.resources.ids.ColorIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.data.model.ResourceActivity;
import app.core.StringUtils;

import c.a.a.a.e.e_2;

import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

public final class WeekChartSubpage extends ResultPageBase<WeekChartSubpage.WeekChartArgs, MonthChart.MonthChartBuilder> {

    /**
     * Created once and reused. Each deliver replaces its items.
     */
    private final TextAdapter adapter = new TextAdapter();
    /**
     * Found in onConfigure. setupChart tolerates null, but updateChart dereferences it directly.
     */
    private com.github.mikephil.charting.charts.a_2 chart;
    private RecyclerView recycler;
    //
    // ui
    //

    @Override
    final int getTitleViewId() {
        return ViewIds.weekChartTitle;
    }
    //
    // data
    //

    @Override
    final MonthChart.MonthChartBuilder createResult() {
        return new MonthChart.MonthChartBuilder();
    }

    @Override
    public final void deliver(final MonthChart.MonthChartBuilder arg) {
        super.deliver(arg);
        // Runs on every delivery, so a new UnitMarkerView replaces the previous marker each time.
        WeekChartSubpage.setupChart(chart, ProfileType.stStandard.getIconRes());
        recycler.setAdapter(adapter);
        // Fetches the week series, then the stStandard result within it, and casts that result to
        // MonthChart.
        final MonthChart weekChart = (MonthChart) arg.getOrCreateSeries(ReminderInterval.srWeek).getOrCreateResult(ProfileType.stStandard);
        // maxValue is 0, not null, so updateChart always takes the L branch from this caller.
        updateChart(
                chart,
                weekChart,
                0,
                arg
        );
        // The list shows the ranges of the same week result as the chart.
        adapter.setItems(weekChart.getRanges(), true);
    }
    //
    // binding
    //

    @Override
    protected final void onConfigure(final ResourceActivity context, final WeekChartArgs args) {
        // The base configuration runs before the content layout is set.
        super.onConfigure(context, args);
        setContentLayout(LayoutIds.weekChartContent);
        // deliver uses chart and recycler, so these fields have to be set first. If recycler is
        // still null, setAdapter throws.
        this.chart = (com.github.mikephil.charting.charts.a_2) findViewById2(ViewIds.chart);
        this.recycler = (RecyclerView) findViewById2(ViewIds.chartValueList);
    }
    //
    // implementation
    //

    private static void setupChart(final com.github.mikephil.charting.charts.a_2 chart, final int unitRes) {
        // Without a chart view the whole setup is skipped.
        if (chart != null) {
            ChartSubpageFragment.configureChart(chart);
            final Context context = chart.getContext();
            final c.a.a.a.c.a_2 xAxis = chart.getXAxis();
            xAxis.R(12);
            // If D() returns null, the object returned by styleLegend(chart) receives the unit
            // text instead.
            final c.a.a.a.c.c_2 legend = chart.D();
            ((legend != null) ? legend : ChartSubpageFragment.styleLegend(chart)).n(
                    StringUtils.getString(
                            context,
                            unitRes
                    )
            );
            // The marker gets the same unit resource as the legend text.
            final UnitMarkerView markerView = new UnitMarkerView(context, unitRes);
            markerView.setChartView(chart);
            chart.setMarker(markerView);
        }
    }

    private void updateChart(
            final com.github.mikephil.charting.charts.a_2 chart,
            final MonthChart arg,
            final Integer maxValue,
            final MonthChart.MonthChartBuilder fullData
    ) {
        // Zoom is reset before the axes and data are replaced.
        ChartSubpageFragment.resetZoom(chart);
        final c.a.a.a.c.a_2 xAxis = chart.getXAxis();
        // A MonthChart is itself a FloatFormatter, so the series formats its own x-axis labels
        // through the adapter.
        final FloatFormatter formatter = arg;
        xAxis.U(new FloatFormatter.FloatFormatterAdapter(formatter));
        final c.a.a.a.c.j axis = chart.getAxisLeft();
        // Left-axis labels use StringUtils.formatFloat with one decimal and the flag true.
        axis.U(
                new e_2() {
                    @Override
                    public final String d(final float arg) {
                        return StringUtils.formatFloat(arg, 1, true);
                    }
                }
        );
        // A null maxValue calls J(), and any other value is passed to L().
        if (maxValue == null) {
            axis.J();
        } else {
            axis.L(
                    maxValue
            );
        }

        axis.I();

        final c.a.a.a.c.d_2 markerView = chart.getMarker();
        // The marker uses arg as reference data to format the x value of a highlighted entry.
        if (markerView instanceof UnitMarkerView) {
            ((UnitMarkerView) markerView).setReferenceData(arg);
        }

        final c.a.a.a.c.b_2 legend = chart.E();
        if (legend != null) {
            legend.g(false);
        }

        final List<c.a.a.a.d.c_2> primaryEntries = arg.getCurrentEntries();
        final List<c.a.a.a.d.c_2> previousEntries = arg.getPreviousYearEntries();
        // The no-data text is set and the data cleared only when both lists are null. If just one
        // list is null, its data set is still built from null.
        if (primaryEntries == null && previousEntries == null) {
            chart.setNoDataText(
                    StringUtils.getString(
                            getContext(),
                            StringIds.noChartData
                    )
            );
            chart.setData(null);
        } else {
            final c.a.a.a.d.b_2 bars1 = new c.a.a.a.d.b_2(primaryEntries, null);
            bars1.T(fullData.getAxisFormatter());
            // The float from axis.b() is truncated to int for both data sets.
            bars1.M0((int) axis.b());
            bars1.L0(true);
            bars1.J0(
                    ViewUtils.getColor(
                            getContext(),
                            ColorIds.chartPrimary
                    )
            );

            final c.a.a.a.d.b_2 bars3 = new c.a.a.a.d.b_2(previousEntries, null);
            bars3.T(fullData.getAxisFormatter());
            bars3.M0((int) axis.b());
            bars3.L0(true);
            bars3.J0(
                    ViewUtils.getColor(
                            getContext(),
                            ColorIds.chartSecondary
                    )
            );

            // Data set order is current entries first, then previous-year entries.
            final c.a.a.a.d.a_2 data = new c.a.a.a.d.a_2(bars1, bars3);
            chart.setData(data);

            data.w(0.3F);

            // These two spacings go both to data.u and to chart.e0, so changing one call without
            // the other puts the two out of step.
            final float groupSpace = 0.3F;
            final float barSpace = 0.05F;
            final float barWidth = data.u(groupSpace, barSpace);

            xAxis.L(0f);
            final float groupCount = 12.0F;
            // The bound passed to K is the result of u times 12. For example, a result of 0.1
            // gives 1.2.
            xAxis.K(barWidth * groupCount);

            chart.e0(0, groupSpace, barSpace);

            xAxis.M(true);
        }

        // Runs in both branches, so the no-data state is redrawn as well.
        chart.invalidate();
    }

    private static final class UnitMarkerView extends ChartSubpageFragment.ChartMarkerView<FloatFormatter> {

        /**
         * A space followed by the unit string, appended after the formatted y value.
         */
        private final String unitSuffix;

        public UnitMarkerView(final Context context, final int unitRes) {
            super(context);
            unitSuffix = " " + StringUtils.getString(
                    getContext(),
                    unitRes
            );
        }

        @Override
        public final void a(final c.a.a.a.d.j entry, final c.a.a.a.f.c_2 highlight) {
            String headline = null;
            String text = null;
            // A null entry or missing reference data sets both texts to null.
            if (entry != null && referenceData != null) {
                headline = referenceData.format(entry.r());
                // The y value is shown with one decimal, flag false, followed by the unit suffix.
                text = StringUtils.formatFloat(
                        entry.o(),
                        1,
                        false
                ) + unitSuffix;
            }
            setTexts(
                    headline,
                    text
            );
            // The superclass call runs after the texts are set.
            super.a(entry, highlight);
        }
    }

    public static final class WeekChartArgs extends ResultPageBase.ResultPageArgs<WeekChartArgs, WeekChartSubpage> {

        private WeekChartArgs(final Parcel in) {
            super(in);
        }

        public WeekChartArgs(final AlarmItem data) {
            // The args are built from an AlarmItem.
            super(data);
        }

        @Override
        protected final Class<WeekChartSubpage> getUiClass() {
            return WeekChartSubpage.class;
        }

        @Override
        protected final WeekChartArgs copy() {
            // Returns this object, not a new one.
            return this;
        }

        public static final Parcelable.Creator<WeekChartArgs> CREATOR = new Parcelable.Creator<WeekChartArgs>() {
            @Override
            public final WeekChartSubpage.WeekChartArgs createFromParcel(final Parcel source) {
                return new WeekChartArgs(source);
            }

            @Override
            public final WeekChartSubpage.WeekChartArgs[] newArray(final int size) {
                return new WeekChartArgs[size];
            }
        };
    }
}
