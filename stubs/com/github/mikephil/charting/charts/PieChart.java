// Stand-in for the chart library the app uses, written from the app's calls: a pie chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

public class PieChart extends c_2<c.a.a.a.d.o> {
	private final RectF oval = new RectF();
	/** Radius of the hole in the middle, in percent of the pie's radius. */
	private float holeRadius = 50f;
	/** Radius of the light ring around the hole, in percent of the pie's radius. */
	private float transparentCircleRadius = 55f;
	private boolean drawEntryLabels = true;
	private boolean rotationEnabled = true;
	/** Where the first slice starts, in degrees clockwise from three o'clock. */
	private float rotation = 270f;

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHoleRadius(float percent) {
		this.holeRadius = percent;
	}

	public void setTransparentCircleRadius(float percent) {
		this.transparentCircleRadius = percent;
	}

	/** Whether the slices carry their value texts (when their set writes values). */
	public void setDrawEntryLabels(boolean draw) {
		this.drawEntryLabels = draw;
	}

	/** Whether a drag turns the pie. */
	public void setRotationEnabled(boolean enabled) {
		this.rotationEnabled = enabled;
	}

	private c.a.a.a.d.p set() {
		return data.getDataSets().get(0);
	}

	/** Each slice's sweep in degrees, in proportion to its value. */
	private float[] sweeps() {
		List<? extends c.a.a.a.d.q> entries = set().getEntries();
		float total = 0f;
		for(c.a.a.a.d.q e : entries) total += e.o();
		float[] sweeps = new float[entries.size()];
		for(int n = 0; n < sweeps.length; n++) sweeps[n] = total > 0f ? 360f * entries.get(n).o() / total : 0f;
		return sweeps;
	}

	private float radius() {
		return Math.min(content.width(), content.height()) / 2f;
	}

	@Override
	protected void drawChart(Canvas canvas) {
		c.a.a.a.d.p set = set();
		List<? extends c.a.a.a.d.q> entries = set.getEntries();
		float[] sweeps = sweeps();
		float r = radius() - set.getSelectionShift();
		float angle = rotation;
		for(int n = 0; n < sweeps.length; n++) {
			double middle = Math.toRadians(angle + sweeps[n] / 2f);
			float shift = highlight != null && highlight.getEntry() == entries.get(n) ? set.getSelectionShift() : 0f;
			float cx = content.centerX() + (float) Math.cos(middle) * shift;
			float cy = content.centerY() + (float) Math.sin(middle) * shift;
			oval.set(cx - r, cy - r, cx + r, cy + r);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getColor(n));
			canvas.drawArc(oval, angle, sweeps[n], true, paint);
			if(set.getSliceSpace() > 0f) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(set.getSliceSpace());
				paint.setColor(Color.WHITE);
				canvas.drawArc(oval, angle, sweeps[n], true, paint);
			}
			angle += sweeps[n];
		}
		paint.setStyle(Paint.Style.FILL);
		if(transparentCircleRadius > holeRadius) {
			paint.setColor(0x64ffffff);
			canvas.drawCircle(content.centerX(), content.centerY(), r * transparentCircleRadius / 100f, paint);
		}
		if(holeRadius > 0f) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(content.centerX(), content.centerY(), r * holeRadius / 100f, paint);
		}
		if(drawEntryLabels && set.isDrawValues()) {
			paint.setColor(TEXT_COLOR);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(set.getValueTextSize() > 0 ? set.getValueTextSize() : textSize);
			float labelRadius = r * (1f + holeRadius / 100f) / 2f;
			angle = rotation;
			for(int n = 0; n < sweeps.length; n++) {
				double middle = Math.toRadians(angle + sweeps[n] / 2f);
				canvas.drawText(set.formatValue(entries.get(n).o()), content.centerX() + (float) Math.cos(middle) * labelRadius, content.centerY() + (float) Math.sin(middle) * labelRadius, paint);
				angle += sweeps[n];
			}
		}
	}

	/** The slice under the tap, if the set lets slices be selected. */
	@Override
	protected c.a.a.a.f.c_2 highlightAt(float x, float y) {
		if(!set().isHighlightEnabled()) return null;
		float dx = x - content.centerX();
		float dy = y - content.centerY();
		if(dx * dx + dy * dy > radius() * radius()) return null;
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotation;
		angle = ((angle % 360f) + 360f) % 360f;
		float[] sweeps = sweeps();
		for(int n = 0; n < sweeps.length; n++) {
			if(angle < sweeps[n]) return new c.a.a.a.f.c_2(set().getEntries().get(n), -1);
			angle -= sweeps[n];
		}
		return null;
	}

	/** The middle of the slice, half way out. */
	@Override
	protected float[] pointOf(c.a.a.a.f.c_2 highlight) {
		float[] sweeps = sweeps();
		float angle = rotation;
		int n = set().getEntries().indexOf(highlight.getEntry());
		for(int k = 0; k < n; k++) angle += sweeps[k];
		double middle = Math.toRadians(angle + (n >= 0 ? sweeps[n] / 2f : 0f));
		float r = radius() / 2f;
		return new float[] {content.centerX() + (float) Math.cos(middle) * r, content.centerY() + (float) Math.sin(middle) * r};
	}

	/** Turns the pie by the angle the drag made around its centre. */
	@Override
	protected void drag(float x, float y, float dx, float dy) {
		if(!rotationEnabled) return;
		double before = Math.atan2(y + dy - content.centerY(), x + dx - content.centerX());
		double now = Math.atan2(y - content.centerY(), x - content.centerX());
		rotation = (rotation + (float) Math.toDegrees(now - before)) % 360f;
		invalidate();
	}
}
