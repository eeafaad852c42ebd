/*
 * Draws a statistics chart of fill cycles for a week, month or year, with a list of ranges below
 * it. onConfigure binds the views, sets up the chart once and restores the saved range. deliver
 * and range changes both go through refreshChart, which picks that range's series from the loaded
 * result, fills the chart and updates the list. The range is saved in onSaveState, and a custom
 * marker shows the value of a tapped entry with the fill-cycle title as its unit.
 */
package app.ui.subpage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import c.a.a.a.c.h;

import com.github.mikephil.charting.charts.a_2;

import app.format.FloatFormatter;
import app.chart.model.AlarmItem;
import app.chart.model.DateAxisFormatter;
import app.chart.model.DateAxisFormatter.DateAxisBuilder;
import app.water.setup.FillPhase;
import app.water.setup.ReminderInterval;
import app.devices.pipes.list.TextAdapter;
import app.resources.ids.ColorIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.data.model.Bundle2;
import app.data.model.ResourceActivity;
import app.core.ArrayUtils;
import app.core.StringUtils;

import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

public final class StatisticsPage extends ResultPageBase<StatisticsPage.StatisticsArgs, DateAxisBuilder> implements CsActionListSimple.ActionListener {
    /**
     * Starts as a week in the constructor; the selector handler and saved state are the only other
     * places that change it.
     */
    private ReminderInterval range;
    private a_2 chartView;
    private CsActionListSimple rangeSelector;
    /**
     * Created once and attached to the list in onConfigure; refreshChart only swaps its items.
     */
    private final TextAdapter adapter;
    private static final int savedRangeKey = ViewIds.stateStatisticsRange;

    public StatisticsPage() {
        this.range = ReminderInterval.srWeek;
        this.adapter = new TextAdapter();
    }

    @Override
    final int getTitleViewId() {
        return ViewIds.textStatisticsTitle;
    }

    @Override
    final DateAxisBuilder createResult() {
        return new DateAxisBuilder();
    }

    /**
     * Accepts a null chart so onConfigure works with a layout that lacks the chart view. The
     * legend is styled here only when the chart does not already have one, and the marker uses the
     * same title resource as the legend text.
     */
    private static final void configureChart(a_2 chart, int title) {
        if (chart != null) {
            ChartSubpageFragment.configureChart(chart);
            Context ctx = chart.getContext();
            chart.getXAxis().R(12);
            c.a.a.a.c.c_2 legend = chart.D();
            if (legend == null) {
                legend = ChartSubpageFragment.styleLegend(chart);
            }
            legend.n(StringUtils.getString(ctx, title));
            h mkr = new StatisticsPage.ChartMarker(ctx, title);
            mkr.setChartView(chart);
            chart.setMarker(mkr);
        }
    }

    /**
     * When the interval has no entries, the chart data is set to null and the no-data text is
     * shown instead of bars. bImg of null takes the other y-axis call; refreshChart always passes
     * 0.
     */
    private static final void fillChart(a_2 chart, DateAxisFormatter interval, Integer bImg, Context ctx, DateAxisBuilder result) {
        ChartSubpageFragment.resetZoom(chart);
        chart.getXAxis().U(new FloatFormatter.FloatFormatterAdapter(interval));
        c.a.a.a.c.j yAxis = chart.getAxisLeft();
        yAxis.Q(1.0F);
        if (bImg == null) {
            yAxis.J();
        } else {
            yAxis.L(bImg.intValue());
        }

        yAxis.I();
        c.a.a.a.c.d_2 mkr = chart.getMarker();
        // Only the page's own marker type receives the interval, which it uses to format x values;
        // other markers are left as they are.
        if (mkr instanceof ChartMarker) {
            ((ChartMarker) mkr).setReferenceData(interval);
        }

        c.a.a.a.c.b_2 legend = chart.E();
        if (legend != null) {
            legend.g(false);
        }

        c.a.a.a.d.a_2 chartBuilder = null;
        List<c.a.a.a.d.c_2> list = interval.getEntries();
        if (list != null) {
            c.a.a.a.d.b_2 taskX = new c.a.a.a.d.b_2(list, null);
            taskX.T(result.getValueFormatter());
            // The dataset reads one setting from the y axis after the axis calls above, so this
            // order has to stay.
            taskX.M0((int) yAxis.b());
            taskX.L0(true);
            taskX.J0(ViewUtils.getColor(ctx, ColorIds.barColorPrimary),
                    ViewUtils.getColor(ctx, ColorIds.barColorSecondary));
            chartBuilder = new c.a.a.a.d.a_2(taskX);
        } else {
            String noData = StringUtils.getString(ctx, StringIds.noChartData);
            chart.setNoDataText(noData);
        }
        chart.setData(chartBuilder);
        chart.invalidate();
    }

    private final void refreshChart(DateAxisBuilder result) {
        // For example, with the range set to a month, this reads the month series and its
        // fill-cycle result, creating either one if it is missing.
        DateAxisFormatter interval = (DateAxisFormatter) result.getOrCreateSeries(this.range).getOrCreateResult(FillPhase.stFillCycles);
        fillChart(this.chartView, interval, 0, this.getContext(), result);
        this.adapter.setItems(interval.getRanges(), true);
    }

    @Override
    protected final void onConfigure(ResourceActivity args, StatisticsArgs p1) {
        super.onConfigure(args, p1);
        this.setContentLayout(ViewIds2.pageStatistics);
        this.rangeSelector = (CsActionListSimple) this.findViewById2(ViewIds.actionListRange);
        this.chartView = (a_2) this.findViewById2(ViewIds.chartStatistics);
        configureChart(this.chartView, FillPhase.stFillCycles.getTitleRes());
        ((androidx.recyclerview.widget.RecyclerView) this.findViewById2(ViewIds.listRanges)).setAdapter(this.adapter);
        // A fresh page selects the first entry (week); a restored page reads the saved range, with
        // the current range as fallback.
        if (args == null) {
            this.rangeSelector.setSelected(0);
        } else {
            this.range = args.getEnum(savedRangeKey, this.range);
        }

        CsActionListSimple.applyListenerTo(this.rangeSelector, this);
    }

    @Override
    public final void deliver(DateAxisBuilder p0) {
        super.deliver(p0);
        // The superclass runs first, so getResultData used by later range changes sees the same
        // data that is drawn here.
        this.refreshChart(p0);
    }

    @Override
    protected final void onSaveState(Bundle2 p0) {
        super.onSaveState(p0);
        p0.putEnum(savedRangeKey, this.range);
    }

    @Override
    public final void onSelectionChanged(CsActionListSimple p0, int p1, boolean p2, boolean p3) {
        // The handler acts only on the page's own selector and only when both flags are true;
        // selector positions 0, 1 and 2 map to week, month and year, and any other position
        // changes nothing.
        if (p0 == this.rangeSelector && p3 && p2) {
            boolean refresh;
            switch (p1) {
                case 0:
                    refresh = true;
                    this.range = ReminderInterval.srWeek;
                    break;
                case 1:
                    refresh = true;
                    this.range = ReminderInterval.srMonth;
                    break;
                case 2:
                    refresh = true;
                    this.range = ReminderInterval.srYear;
                    break;
                default:
                    refresh = false;
            }

            if (refresh) {
                DateAxisBuilder result = this.getResultData();
                // Before any data has loaded there is nothing to redraw; deliver draws the
                // chart later.
                if (result != null) {
                    this.refreshChart(result);
                }
            }
        }

    }

    private static final class ChartMarker extends ChartSubpageFragment.ChartMarkerView<FloatFormatter> {
        private final String labelSuffix;

        public ChartMarker(Context ctx, int units) {
            super(ctx);
            // The suffix is a space followed by the unit text, so it can be appended straight
            // after the number.
            this.labelSuffix = " " + StringUtils.getString(this.getContext(), units);
        }

        @Override
        public final void a(c.a.a.a.d.j entry, c.a.a.a.f.c_2 highlight) {
            String unitLabel = null;
            String valueText = null;
            if (entry instanceof c.a.a.a.d.c_2 && this.referenceData != null) {
                c.a.a.a.d.c_2 barEntry = (c.a.a.a.d.c_2) entry;
                // The index stays -1 unless the entry's A() check passes and a highlight is given.
                // With an index, the value comes from z() at that index with 0 as the fallback;
                // without one, it comes from o().
                int index = -1;
                if (barEntry.A() && highlight != null) {
                    index = highlight.g();
                }

                float value = index >= 0 ? ArrayUtils.getFloatOrDefault(barEntry.z(), index, 0.0F) : barEntry.o();
                // A zero value, like a non-matching entry, leaves both texts null. With index 0
                // the label gets " (#1)" after the formatted x value, and with index 2 it gets "
                // (#3)".
                if (value != 0.0F) {
                    String suffix = index >= 0 ? " (#" + StringUtils.formatInt(index + 1) + ")" : "";
                    unitLabel = referenceData.format(entry.r()) + suffix;
                    valueText = StringUtils.formatFloat(value, 1, false) + labelSuffix;
                }
            }

            this.setTexts(unitLabel, valueText);
            super.a(entry, highlight);
        }
    }

    public static final class StatisticsArgs extends ResultPageBase.ResultPageArgs<StatisticsArgs, StatisticsPage> {
        /**
         * Parcel restoration goes through the private constructor, so instances come either from
         * an AlarmItem or from a parcel.
         */
        public static final Parcelable.Creator<StatisticsArgs> CREATOR = new Parcelable.Creator<StatisticsArgs>() {
            @Override
            public final StatisticsArgs createFromParcel(Parcel p0) {
                return new StatisticsArgs(p0);
            }

            @Override
            public final StatisticsArgs[] newArray(int p0) {
                return new StatisticsArgs[p0];
            }
        };

        @Override
        protected final Class<StatisticsPage> getUiClass() {
            // Tells the base arguments which page class to open.
            return StatisticsPage.class;
        }

        private StatisticsArgs(Parcel p0) {
            super(p0);
        }

        public StatisticsArgs(AlarmItem p0) {
            super(p0);
        }

        @Override
        protected final StatisticsArgs copy() {
            return this;
        }
    }
}
