// Stand-in for the chart library the app uses, written from the app's calls: a view from a layout shown at the selected entry.
package c.a.a.a.c;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class h extends FrameLayout implements d_2 {
	private com.github.mikephil.charting.charts.c_2<?> chart = null;

	public h(Context context, int layoutRes) {
		super(context);
		LayoutInflater.from(context).inflate(layoutRes, this);
	}

	public void setChartView(com.github.mikephil.charting.charts.c_2<?> chart) {
		this.chart = chart;
	}

	public com.github.mikephil.charting.charts.c_2<?> getChartView() {
		return chart;
	}

	/** Measures and lays the view out again, after subclasses have set its texts. */
	@Override
	public void a(c.a.a.a.d.j entry, c.a.a.a.f.c_2 highlight) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(unspecified, unspecified);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	/** Draws the view centred above the point, kept inside the chart. */
	@Override
	public void draw(Canvas canvas, float x, float y) {
		float left = x - getWidth() / 2f;
		float top = y - getHeight();
		if(chart != null) {
			left = Math.max(0f, Math.min(left, chart.getWidth() - getWidth()));
		}
		top = Math.max(0f, top);
		canvas.save();
		canvas.translate(left, top);
		draw(canvas);
		canvas.restore();
	}
}
