// Stand-in for the chart library the app uses, written from the app's calls: a chart view with its data, legend,
// description, marker and selected entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import c.a.a.a.d.ChartData;

public abstract class c_2<T extends ChartData<?>> extends View {
	protected static final int TEXT_COLOR = 0xff444444;
	protected T data = null;
	private String noDataText = "No chart data";
	private boolean touchEnabled = true;
	private final c.a.a.a.c.e_2 legend = new c.a.a.a.c.e_2();
	private c.a.a.a.c.c_2 description = null;
	private c.a.a.a.c.d_2 marker = null;
	protected c.a.a.a.f.c_2 highlight = null;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Label text size in pixels. */
	protected final float textSize;
	/** The plot area, set on each draw. */
	protected final RectF content = new RectF();
	protected final GestureDetector gestures;

	protected c_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 10f * getResources().getDisplayMetrics().scaledDensity;
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				select(highlightAt(e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				drag(e2.getX(), e2.getY(), dx, dy);
				return true;
			}
		});
	}

	/** The text shown while there is no data. */
	public void setNoDataText(String text) {
		this.noDataText = text;
	}

	/** Whether taps select entries (and drags and pinches move the chart). */
	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	public c.a.a.a.c.e_2 getLegend() {
		return legend;
	}

	/** The text written at the plot area's bottom right, null for none. */
	public void setDescription(c.a.a.a.c.c_2 description) {
		this.description = description;
	}

	public c.a.a.a.c.d_2 getMarker() {
		return marker;
	}

	public void setMarker(c.a.a.a.c.d_2 marker) {
		this.marker = marker;
	}

	/** Sets the data, null for none; the selection is cleared. */
	public void setData(T data) {
		this.data = data;
		this.highlight = null;
	}

	/** Selects the highlight's entry, none for null, and redraws if asked. */
	public void p(c.a.a.a.f.c_2 highlight, boolean redraw) {
		this.highlight = highlight;
		if(redraw) invalidate();
	}

	/** A tap on the selected entry clears the selection. */
	private void select(c.a.a.a.f.c_2 tapped) {
		boolean same = tapped != null && highlight != null && tapped.getEntry() == highlight.getEntry() && tapped.g() == highlight.g();
		p(same ? null : tapped, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!touchEnabled || data == null) return false;
		onGesture(event);
		return true;
	}

	protected void onGesture(MotionEvent event) {
		gestures.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		content.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		paint.setStyle(Paint.Style.FILL);
		if(data == null || data.isEmpty()) {
			paint.setColor(TEXT_COLOR);
			paint.setTextSize(textSize * 1.2f);
			paint.setTextAlign(Paint.Align.CENTER);
			if(noDataText != null) canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			return;
		}
		content.bottom -= legend.height(data, textSize);
		drawChart(canvas);
		paint.setColor(TEXT_COLOR);
		if(description != null) description.draw(canvas, content, paint, textSize);
		legend.draw(canvas, getPaddingLeft(), getHeight() - getPaddingBottom() - textSize / 4f, paint, textSize, data);
		if(highlight != null && marker != null) {
			float[] point = pointOf(highlight);
			marker.a(highlight.getEntry(), highlight);
			marker.draw(canvas, point[0], point[1]);
		}
	}

	/** Draws the data; content is the view less its padding and may be narrowed. */
	protected abstract void drawChart(Canvas canvas);

	/** The entry at the pixel, null for none. */
	protected abstract c.a.a.a.f.c_2 highlightAt(float x, float y);

	/** The pixel {x, y} of the selected entry. */
	protected abstract float[] pointOf(c.a.a.a.f.c_2 highlight);

	/** A drag now at (x, y), moved by (-dx, -dy) since the last call. */
	protected abstract void drag(float x, float y, float dx, float dy);
}
