// Stand-in for the chart library the app uses, written from the app's calls: a chart on an x axis and two y axes,
// with zoom and pan.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import c.a.a.a.d.ChartData;
import c.a.a.a.d.DataSet;

public abstract class b_2<T extends ChartData<?>> extends c_2<T> {
	private final c.a.a.a.c.i xAxis = new c.a.a.a.c.i(textSize);
	private final c.a.a.a.c.j axisLeft = new c.a.a.a.c.j(textSize, true);
	private final c.a.a.a.c.j axisRight = new c.a.a.a.c.j(textSize, false);
	private final ViewPortHandler viewPort = new ViewPortHandler();
	private final ScaleGestureDetector scaling;
	private boolean pinchZoom = false;
	private boolean doubleTapZoom = true;
	private c.a.a.a.c.c_2 label = null;
	private c.a.a.a.c.c_2 topLabel = null;
	/** Zoom and pan of this draw: {scale x, scale y, translation x, translation y}. */
	private float[] view = {1f, 1f, 0f, 0f};

	protected b_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float sx = pinchZoom ? detector.getScaleFactor() : ratio(detector.getCurrentSpanX(), detector.getPreviousSpanX());
				float sy = pinchZoom ? detector.getScaleFactor() : ratio(detector.getCurrentSpanY(), detector.getPreviousSpanY());
				zoom(sx, sy, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestures.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if(doubleTapZoom) zoom(1.4f, 1.4f, e.getX(), e.getY());
				return doubleTapZoom;
			}
		});
	}

	private static float ratio(float now, float before) {
		return now > 0f && before > 0f ? now / before : 1f;
	}

	private void zoom(float sx, float sy, float x, float y) {
		viewPort.p().postScale(sx, sy, x - content.left, y - content.top);
		invalidate();
	}

	/** Whether a pinch zooms both axes alike (else each by its own finger distance). */
	public void setPinchZoom(boolean enabled) {
		this.pinchZoom = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		this.doubleTapZoom = enabled;
	}

	public c.a.a.a.c.i getXAxis() {
		return xAxis;
	}

	public c.a.a.a.c.j getAxisLeft() {
		return axisLeft;
	}

	public c.a.a.a.c.j getAxisRight() {
		return axisRight;
	}

	public ViewPortHandler getViewPortHandler() {
		return viewPort;
	}

	/** Applies a changed zoom and pan matrix and redraws. */
	public void b0() {
		view = viewPort.fit(content.width(), content.height());
		invalidate();
	}

	/** Puts a text on the plot area and shows or hides it; D() gives it back. */
	public void F(c.a.a.a.c.c_2 label, boolean show) {
		this.label = label;
		if(label != null) label.g(show);
	}

	public c.a.a.a.c.c_2 D() {
		return label;
	}

	/** Puts a second text on the plot area and shows or hides it; E() gives it back. */
	public void G(c.a.a.a.c.c_2 label, boolean show) {
		this.topLabel = label;
		if(label != null) label.g(show);
	}

	public c.a.a.a.c.c_2 E() {
		return topLabel;
	}

	@Override
	protected void onGesture(MotionEvent event) {
		scaling.onTouchEvent(event);
		if(!scaling.isInProgress()) super.onGesture(event);
	}

	@Override
	protected void drag(float x, float y, float dx, float dy) {
		viewPort.p().postTranslate(-dx, -dy);
		invalidate();
	}

	/** {x minimum, x maximum, y minimum, y maximum} the axes take when not set. */
	protected abstract float[] dataRange();

	/** Draws the sets inside the plot area, placing values with x() and y(). */
	protected abstract void drawData(Canvas canvas);

	@Override
	protected void drawChart(Canvas canvas) {
		float[] range = dataRange();
		xAxis.calculate(range[0], range[1]);
		axisLeft.calculate(range[2], range[3]);
		axisRight.calculate(range[2], range[3]);
		content.left += axisLeft.measure(paint) + textSize / 2f;
		content.right -= axisRight.measure(paint) + textSize / 2f;
		float xSpace = xAxis.measure(paint);
		content.top += xAxis.isBottom() ? textSize / 2f : xSpace;
		content.bottom -= xAxis.isBottom() ? xSpace : textSize / 2f;
		view = viewPort.fit(content.width(), content.height());
		xAxis.draw(canvas, paint, content, x(xAxis.getMinimum()), x(xAxis.getMaximum()));
		// Each y axis spreads its own range over the plot's height.
		axisLeft.draw(canvas, paint, content, row(0f), row(1f));
		axisRight.draw(canvas, paint, content, row(0f), row(1f));
		canvas.save();
		canvas.clipRect(content);
		drawData(canvas);
		canvas.restore();
		paint.setColor(TEXT_COLOR);
		if(label != null) label.draw(canvas, content, paint, textSize);
		if(topLabel != null) topLabel.draw(canvas, content, paint, textSize);
	}

	/** The pixel column of an x value. */
	protected final float x(float value) {
		float min = xAxis.getMinimum();
		return content.left + view[2] + view[0] * (value - min) / (xAxis.getMaximum() - min) * content.width();
	}

	/** The pixel row of a y value (on the left axis's range). */
	protected final float y(float value) {
		float min = axisLeft.getMinimum();
		return row((value - min) / (axisLeft.getMaximum() - min));
	}

	/** The pixel row at a fraction of the height, 0 at the bottom and 1 at the top. */
	private float row(float fraction) {
		return content.top + view[3] + view[1] * (1f - fraction) * content.height();
	}

	/** The entry nearest in x to the tap (then nearest in y), with the stacked value under the tap. */
	@Override
	protected c.a.a.a.f.c_2 highlightAt(float px, float py) {
		if(!content.contains(px, py)) return null;
		c.a.a.a.d.j best = null;
		float bestX = Float.MAX_VALUE;
		float bestY = Float.MAX_VALUE;
		for(DataSet<?> set : data.getDataSets()) {
			for(c.a.a.a.d.j e : set.getEntries()) {
				float dx = Math.abs(x(e.r()) - px);
				float dy = Math.abs(y(e.o()) - py);
				if(dx < bestX || (dx == bestX && dy < bestY)) {
					best = e;
					bestX = dx;
					bestY = dy;
				}
			}
		}
		if(best == null) return null;
		int stackIndex = -1;
		if(best instanceof c.a.a.a.d.c_2 && ((c.a.a.a.d.c_2) best).A()) {
			float[] values = ((c.a.a.a.d.c_2) best).z();
			float base = 0f;
			for(int k = 0; k < values.length; k++) {
				float top = base + values[k];
				if(py <= y(base) && py >= y(top)) stackIndex = k;
				base = top;
			}
		}
		return new c.a.a.a.f.c_2(best, stackIndex);
	}

	/** The entry's point, for a stacked value the top of that value. */
	@Override
	protected float[] pointOf(c.a.a.a.f.c_2 highlight) {
		c.a.a.a.d.j e = highlight.getEntry();
		float value = e.o();
		if(highlight.g() >= 0 && e instanceof c.a.a.a.d.c_2 && ((c.a.a.a.d.c_2) e).A()) {
			float[] values = ((c.a.a.a.d.c_2) e).z();
			value = 0f;
			for(int k = 0; k <= highlight.g() && k < values.length; k++) value += values[k];
		}
		return new float[] {x(e.r()), y(value)};
	}
}
