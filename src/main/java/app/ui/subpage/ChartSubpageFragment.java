/*
 * Shows a chart subpage whose data comes from a worker fragment. onBuilderReady first runs the
 * subclass's onConfigure hook. It then reuses the fragment registered under FRAGMENT_TAG, or
 * creates one through createFragment, and writes the title from the builder's connection. Next it
 * calls onFragmentReady and runs the fragment on the subpage layout with a DeliveryCallback, so
 * the fragment's result arrives in deliver and can be read back through getResultData. Static
 * helpers apply shared styling, data and zoom handling to chart views, and the nested types
 * provide a marker view and the builder that posts a page.
 */
package app.ui.subpage;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import app.chart.model.ScreenBase;
import app.chart.overlay.ChartAxisLabel;
import app.chart.overlay.ChartLegend;
import app.core.StringUtils;
import app.core.storage.Consumer;
import app.data.model.ResourceActivity;
import app.resources.ids.ColorIds;
import app.resources.ids.DimenIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.worker.ResultFragment;

import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.callback.DeliveryCallback;
import de.zentedor.tools.ui.support.ResultDispatch;

import java.util.List;

public abstract class ChartSubpageFragment<Builder extends ChartSubpageFragment.FragmentBuilder<Builder, ?, ?>, ResultData, FragmentType extends ResultFragment.ActivityResultFragment<?, ?, ResultData, ?>>
		extends ReflectedSubpageItem<Builder>
		implements Consumer.Deliverer<ResultData> {
	/**
	 * Stays null until deliver is first called, so getResultData returns null before the fragment
	 * has delivered anything.
	 */
	private ResultData result = null;
	private static final String TAG2 = ActivityDelegate.getActivityTag(ChartSubpageFragment.class);
	/**
	 * A fragment already registered under this tag is reused, so onBuilderReady does not add a
	 * second worker for the same subpage.
	 */
	private static final String FRAGMENT_TAG = TAG2 + "f";

	/**
	 * Marker view inflated from the chart_marker layout; subclasses keep their extra data in
	 * referenceData and show it through setTexts.
	 */
	static abstract class ChartMarkerView<ReferenceData>
			extends c.a.a.a.c.h {
		/**
		 * Field initializers run after the superclass constructor has returned, so these lookups
		 * happen only after super(context, chart_marker) has finished.
		 */
		private final TextView titleView = findViewById(ViewIds.marker_title);
		private final TextView subtitleView = findViewById(ViewIds.marker_subtitle);
		protected ReferenceData referenceData = null;
		private final View divider = findViewById(ViewIds.marker_divider);

		protected ChartMarkerView(Context context) {
			super(context, ViewIds2.chart_marker);
		}

		@Override
		public void a(c.a.a.a.d.j entry, c.a.a.a.f.c_2 highlight) {
			super.a(entry, highlight);
		}

		/**
		 * A null text is passed to setTextSafe unchanged, and the divider's visibility state is
		 * true when at least one of the two texts is non-null; two nulls give false.
		 */
		final void setTexts(CharSequence title, CharSequence subtitle) {
			ViewUtils.setTextSafe(titleView, title);
			ViewUtils.setTextSafe(subtitleView, subtitle);
			ViewUtils.setVisibilityState(divider, title != null || subtitle != null);
		}

		/**
		 * The data is stored first, so referenceData is already current when the chart's p(null,
		 * true) is called. With no chart attached, only the field changes.
		 */
		public final void setReferenceData(ReferenceData data) {
			referenceData = data;
			com.github.mikephil.charting.charts.c_2<?> chart = getChartView();
			if(chart != null) {
				chart.p(null, true);
			}
		}
	}

	/**
	 * Package-private, so only classes in this package can extend this base.
	 */
	ChartSubpageFragment() {}

	/**
	 * The label is handed to the chart through F before it is styled, and the same instance is
	 * returned so the caller can adjust it further. Text size and offset come from dimension
	 * resources, and the text is right-aligned.
	 */
	static final ChartAxisLabel styleLegend(com.github.mikephil.charting.charts.b_2<?> chart) {
		Context context = chart.getContext();
		ChartAxisLabel csLegend = new ChartAxisLabel();
		chart.F(csLegend, true);
		csLegend
								.withTextSize(ViewUtils.getDimensionPixelSize(context, DimenIds.chart_label_size))
								.withOffset(ViewUtils.getDimensionPixelSize(context, DimenIds.chart_label_offset))
								.withAlign(Paint.Align.RIGHT);
		return csLegend;
	}

	/**
	 * Called only when no fragment is found under FRAGMENT_TAG, including whenever the activity is
	 * null.
	 */
	abstract FragmentType createFragment(Builder builder);

	final ResultData getResultData() {
		return result;
	}

	@Override
	protected final void onBuilderReady(ResourceActivity activity, Builder builder) {
		super.onBuilderReady(activity, builder);
		onConfigure(activity, builder);
		FragmentType nullable = null;
		// With a null activity the lookup is skipped, and the fragment always comes from
		// createFragment through getOrAddComponentByName.
		if(activity != null) {
			nullable = (FragmentType)activity.getComponentByName(FRAGMENT_TAG);
		}
		FragmentType fragment = nullable != null ? nullable : getOrAddComponentByName(FRAGMENT_TAG, createFragment(builder));
		// The result is used without a null check in runTask, so the layout must contain a
		// UiSubpageLayout.
		UiSubpageLayout subpageLayout = findViewByType(UiSubpageLayout.class);
		TextView titleView = (TextView)findViewById2(getTitleViewId());
		if(titleView != null) {
			ViewUtils.setTextSafe(titleView, builder.connection.getTitle(getContext()));
		}
		// Called before runTask, so subclass setup on the fragment and layout happens before the
		// task starts.
		onFragmentReady(fragment, subpageLayout);
		// This page is passed as the Consumer.Deliverer, which makes deliver the entry point for
		// the fragment's result.
		subpageLayout.runTask(fragment, new DeliveryCallback<>(this));
	}

	/**
	 * Hook that runs after super.onBuilderReady and before the fragment lookup; the default does
	 * nothing.
	 */
	protected void onConfigure(ResourceActivity activity, Builder builder) {}

	abstract int getTitleViewId();

	/**
	 * A null chart is ignored. Touch and pinch zoom are enabled while double-tap zoom is off, and
	 * the description is cleared.
	 */
	static final void configureChart(com.github.mikephil.charting.charts.b_2<?> chart) {
		if(chart != null) {
			chart.setNoDataText(StringUtils.getString(chart.getContext(), StringIds.chart_no_data));
			chart.setPinchZoom(true);
			chart.setDoubleTapToZoomEnabled(false);
			chart.setTouchEnabled(true);
			c.a.a.a.c.i xAxis = chart.getXAxis();
			xAxis.a0(c.a.a.a.c.i.a_2.BOTTOM);
			xAxis.Z(-90.0F);
			xAxis.Q(1.0F);
			xAxis.Y(true);
			chart.getAxisLeft().P(true);
			c.a.a.a.c.a_2 rightAxis = chart.getAxisRight();
			rightAxis.N(false);
			rightAxis.O(false);
			rightAxis.P(false);
			chart.getLegend().g(false);
			chart.setDescription(null);
		}
	}

	protected void onFragmentReady(FragmentType fragment, UiSubpageLayout subpageLayout) {}

	/**
	 * Each call replaces the previous result, and nothing else is notified.
	 */
	@Override
	public void deliver(ResultData result) {
		this.result = result;
	}

	/**
	 * Unlike configureChart there is no null check, so chart must be non-null. The viewport
	 * handler's p() object gets scale 1 on both axes before chart.b0() is called.
	 */
	static final void resetZoom(com.github.mikephil.charting.charts.b_2<?> chart) {
		chart.getViewPortHandler().p().setScale(1.0F, 1.0F);
		chart.b0();
	}

	/**
	 * A null list sets the no-entries text and clears the data. An empty but non-null list still
	 * builds a data set, coloured from chart_line.
	 */
	static final void setChartData(com.github.mikephil.charting.charts.e_2 chart, List<c.a.a.a.d.j> list) {
		Context context = chart.getContext();
		c.a.a.a.d.k data;
		if(list != null) {
			c.a.a.a.d.l ds = new c.a.a.a.d.l(list, null);
			ds.T0(true);
			ds.U0(false);
			ds.L0(false);
			ds.H0(ViewUtils.getColor(context, ColorIds.chart_line));
			data = new c.a.a.a.d.k(ds);
		}
		else {
			chart.setNoDataText(StringUtils.getString(context, StringIds.chart_no_entries));
			data = null;
		}
		chart.setData(data);
	}

	/**
	 * Built like styleLegend but registered through G. It is made visible and aligned to the top,
	 * reusing chart_label_offset as its margin and chart_label_size as its label size.
	 */
	static final ChartLegend createTopLegend(com.github.mikephil.charting.charts.b_2<?> chart) {
		Context context = chart.getContext();
		ChartLegend csLegend = new ChartLegend();
		chart.G(csLegend, true);
		csLegend.withVisible(true).withVerticalAlignment(c.a.a.a.c.e_2.f.TOP).withMargin(ViewUtils.getDimensionPixelSize(context, DimenIds.chart_label_offset)).withLabelSize(ViewUtils.getDimensionPixelSize(context, DimenIds.chart_label_size));
		return csLegend;
	}

	/**
	 * The builder can be restored from a Parcel or created from a connection, and showIn hands it
	 * with the context to ResultDispatch.postResult.
	 */
	public static abstract class FragmentBuilder<Derivative extends FragmentBuilder<Derivative, UiClass, ConnectionType>, UiClass extends ReflectedSubpageItem<Derivative>, ConnectionType extends ScreenBase>
			extends ReflectedSubpageItem.Builder<Derivative, UiClass, ConnectionType> {
		FragmentBuilder(Parcel parcel) {
			super(parcel);
		}

		FragmentBuilder(ConnectionType connection) {
			super(connection);
		}

		public final void showIn(Context context) {
			ResultDispatch.postResult(this, context);
		}
	}
}
