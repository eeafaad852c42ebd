/*
 * Result page that draws water and salt statistics as grouped bar charts, each with a list of
 * ranges. The args carry a water flag: onConfigure always sets up the salt chart and list but sets
 * up the water ones only when the flag is set, and createResult passes the same flag to the
 * WeekChartFactory. When results arrive, deliver takes the srWeek series and, for each liquid
 * whose views exist, binds its WeekChartModel through bindChart and fills its TextAdapter.
 * bindChart shows current-year and previous-year rows as two colored data sets, or a no-data text
 * when both are null.
 */
package app.ui.subpage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.model.AlarmItem;
import app.chart.model.RangeStatistics;
import app.chart.model.WeekChartModel;
import app.chart.model.WeekChartModel.WeekChartFactory;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;
import app.devices.pipes.list.TextAdapter;
import app.format.FloatFormatter;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.resources.ids.ColorIds;
import app.ui.subpage.ChartSubpageFragment.ChartMarkerView;
import app.water.setup.LiquidType;
import app.water.setup.ReminderInterval;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

public final class WaterSaltFragment extends ResultPageBase<WaterSaltFragment.WaterSaltArgs, WeekChartFactory> {

	/**
	 * Page arguments: the alarm item that the base class handles, plus the waterSelected flag,
	 * which is written after the base fields and read back in the same order.
	 */
	public static final class WaterSaltArgs extends ResultPageBase.ResultPageArgs<WaterSaltArgs, WaterSaltFragment> {

		public static final Parcelable.Creator<WaterSaltArgs> CREATOR = new Parcelable.Creator<WaterSaltArgs>() {

			@Override
			public WaterSaltArgs createFromParcel(Parcel par1_) {
				return new WaterSaltArgs(par1_);
			}

			@Override
			public WaterSaltArgs[] newArray(int par1_) {
				return new WaterSaltArgs[par1_];
			}
		};

		private final boolean waterSelected;

		private WaterSaltArgs(Parcel par1_) {
			super(par1_);
			waterSelected = ParcelUtils.readFlag(par1_);
		}

		public WaterSaltArgs(AlarmItem par1_,
				boolean par2_) {
			super(par1_);
			waterSelected = par2_;
		}

		@Override
		protected WaterSaltArgs copy() {
			// Returns the same instance instead of a new one.
			return this;
		}

		@Override
		protected Class<WaterSaltFragment> getUiClass() {
			return WaterSaltFragment.class;
		}

		@Override
		public void writeToParcel(Parcel par1_, int par2_) {
			super.writeToParcel(par1_, par2_);
			ParcelUtils.writeBoolean(par1_, waterSelected);
		}
	}

	/**
	 * Marker text: the value formatted by the reference data, and the o() value with one decimal
	 * followed by a space and the label string given at construction.
	 */
	private static final class ChartMarker extends ChartMarkerView<FloatFormatter> {
		private final String unitLabel;

		public ChartMarker(Context par1_,
				int par2_) {
			super(par1_);
			unitLabel = " " + StringUtils.getString(getContext(), par2_);
		}

		@Override
		public void a(c.a.a.a.d.j par1_,
				c.a.a.a.f.c_2 par2_) {
			String value = null;
			String percentageValue = null;
			final FloatFormatter formatter;
			// With no entry or no reference data, both texts are set to null before the base call.
			if(par1_ != null && (formatter = referenceData) != null) {
				value = formatter.format(par1_.r());
				percentageValue = StringUtils.formatDecimal(par1_.o(), 1, false) + unitLabel;
			}
			setTexts(value, percentageValue);
			super.a(par1_, par2_);
		}
	}

	/**
	 * Clears the zoom, puts formatters on both axes and the model on the marker, then builds or
	 * clears the chart data; invalidate at the end redraws the chart in either branch.
	 */
	private static final void bindChart(com.github.mikephil.charting.charts.a_2 par0_,
			WeekChartModel par1_,
			Integer par2_,
			Context par3_,
			WeekChartFactory par4_) {
		ChartSubpageFragment.resetZoom(par0_);
		final c.a.a.a.c.a_2 xaxis = par0_.getXAxis();
		xaxis.U(new FloatFormatter.FloatFormatterAdapter(par1_));
		final c.a.a.a.c.j axis = par0_.getAxisLeft();
		axis.U(new c.a.a.a.e.e_2() {

			@Override
			public String d(float par1_) {
				return StringUtils.formatDecimal(par1_, 1, true);
			}
		});
		// A null value takes the J() path; deliver always passes 0, so the L() path is the one
		// used.
		if(par2_ == null)
			axis.J();
		else
			axis.L(par2_.intValue());
		axis.I();

		final ChartMarker marker;
		{
			final c.a.a.a.c.d_2 _marker = par0_.getMarker();
			marker = _marker instanceof ChartMarker ? (ChartMarker)_marker : null;
		}
		// Only a ChartMarker, as installed by setupChart, gets the model as reference data; any
		// other marker is left alone.
		if(marker != null)
			marker.setReferenceData(par1_);

		{
			final c.a.a.a.c.b_2 l = par0_.E();
			if(l != null)
				l.g(false);
		}

		final List<c.a.a.a.d.c_2> range = par1_.currentYearRows();
		final List<c.a.a.a.d.c_2> previous = par1_.previousYearRows();
		// Taken when at least one row list exists; both data sets are then built with the same
		// settings and differ only in color, ColorIds.a for the current rows and ColorIds.b for
		// the previous ones.
		if(range != null || previous != null) {
			c.a.a.a.d.b_2 dataSet;
			dataSet = new c.a.a.a.d.b_2(range, null);
			dataSet.T(par4_.getAxisFormatter());
			dataSet.M0((int)axis.b());
			dataSet.L0(true);
			dataSet.J0(ViewUtils.getColor(par3_, ColorIds.a));

			c.a.a.a.d.b_2 dataSet2;
			dataSet2 = new c.a.a.a.d.b_2(previous, null);
			dataSet2.T(par4_.getAxisFormatter());
			dataSet2.M0((int)axis.b());
			dataSet2.L0(true);
			dataSet2.J0(ViewUtils.getColor(par3_, ColorIds.b));

			c.a.a.a.d.a_2 data = new c.a.a.a.d.a_2(dataSet, dataSet2);
			par0_.setData(data);

			// The same 0.3f and 0.05f go to w, u and e0; the width returned by u is multiplied by
			// 12 for K, the same count that setupChart passes to R.
			data.w(0.3f);

			final float barWidth = data.u(0.3f, 0.05f);
			xaxis.L(0.0f);
			xaxis.K(barWidth * 12);

			par0_.e0(0.0f, 0.3f, 0.05f);

			xaxis.M(true);
		}
		else {
			par0_.setNoDataText(StringUtils.getString(par3_, StringIds.v9));
			par0_.setData(null);
		}

		par0_.invalidate();
	}

	/**
	 * Adapters and charts stay null until onConfigure creates them, and deliver treats null as the
	 * sign to skip a liquid.
	 */
	private TextAdapter saltAdapter = null;

	private com.github.mikephil.charting.charts.a_2 saltChart = null;

	private TextAdapter waterAdapter = null;

	private com.github.mikephil.charting.charts.a_2 waterChart = null;

	/**
	 * Does nothing for a null chart; otherwise it applies the shared configuration, creates a
	 * legend when the chart has none, sets the legend text from the string resource par1_, and
	 * installs a new ChartMarker that uses the same resource as its label.
	 */
	private static final void setupChart(com.github.mikephil.charting.charts.a_2 par0_,
			int par1_) {
		if(par0_ == null)
			return;

		ChartSubpageFragment.configureChart(par0_);

		final Context context = par0_.getContext();

		final c.a.a.a.c.a_2 xaxis = par0_.getXAxis();
		xaxis.R(12);

		c.a.a.a.c.c_2 legend = par0_.D();
		if(legend == null)
			legend = ChartSubpageFragment.styleLegend(par0_);
		legend.n(StringUtils.getString(context, par1_));

		final c.a.a.a.c.d_2 defaultMarker;
		{
			final ChartMarker marker = new ChartMarker(context, par1_);
			defaultMarker = marker;
			marker.setChartView(par0_);
		}
		par0_.setMarker(defaultMarker);
	}

	@Override
	protected final void onConfigure(ResourceActivity par1_,
			WaterSaltArgs par2_) {
		super.onConfigure(par1_, par2_);

		setContentLayout(ViewIds2.r0);

		final View rootView = findViewById2(ViewIds.x5);

		// Without the water flag, the water chart and adapter stay null, and deliver then skips
		// the water section.
		if(par2_.waterSelected) {
			waterChart = (com.github.mikephil.charting.charts.a_2)ActivityDelegate.findChildViewChecked(rootView, ViewIds.l);
			setupChart(waterChart, LiquidType.stWater.getIconRes());
			RecyclerView listView = (RecyclerView)ActivityDelegate.findChildViewChecked(rootView, ViewIds.Q6);
			listView.setAdapter(waterAdapter = new TextAdapter());
		}

		ViewUtils.setVisibilityState(rootView, par2_.waterSelected);

		// Salt views are looked up on the page itself and set up whatever the flag says.
		saltChart = (com.github.mikephil.charting.charts.a_2)findViewById2(ViewIds.k);
		setupChart(saltChart, LiquidType.stSalt.getTitleRes());
		RecyclerView listView = (RecyclerView)findViewById2(ViewIds.P6);
		listView.setAdapter(saltAdapter = new TextAdapter());
	}

	@Override
	final int getTitleViewId() {
		return ViewIds.u9;
	}

	@Override
	final WeekChartFactory createResult() {
		// The factory receives the flag that the args were built with.
		return new WeekChartFactory(getBuilder().waterSelected);
	}

	@Override
	public final void deliver(WeekChartFactory par1_) {
		super.deliver(par1_);

		final Context context = getContext();
		// Models come from getOrCreateResult on this srWeek series, and the same model feeds both
		// the chart and the list of its liquid.
		final RangeStatistics.StatisticBucket<ReminderInterval, LiquidType, WeekChartModel> month = par1_.getOrCreateSeries(ReminderInterval.srWeek);

		// Each liquid is bound only where its views were created in onConfigure.
		if(waterChart != null || waterAdapter != null) {
			WeekChartModel model = month.getOrCreateResult(LiquidType.stWater);
			if(waterChart != null)
				bindChart(waterChart, model, 0, context, par1_);
			if(waterAdapter != null)
				waterAdapter.setItems(model.getRanges(), true);
		}

		if(saltChart != null || saltAdapter != null) {
			WeekChartModel model = month.getOrCreateResult(LiquidType.stSalt);

			if(saltChart != null)
				bindChart(saltChart, model, 0, context, par1_);

			if(saltAdapter != null)
				saltAdapter.setItems(model.getRanges(), true);
		}
	}
}
