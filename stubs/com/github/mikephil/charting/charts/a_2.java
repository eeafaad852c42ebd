// Stand-in for the chart library the app uses, written from the app's calls: a bar chart, single, stacked or
// grouped bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class a_2 extends b_2<c.a.a.a.d.a_2> {
	private final RectF bar = new RectF();

	public a_2(Context context) {
		this(context, null);
	}

	public a_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Groups the bars of the sets side by side from fromX (see c.a.a.a.d.a_2.u for a group's width). */
	public void e0(float fromX, float groupSpace, float barSpace) {
		data.group(fromX, groupSpace, barSpace);
	}

	/** The x range holds whole bars, the y range 0 and a tenth more than the highest bar. */
	@Override
	protected float[] dataRange() {
		float[] b = data.bounds();
		float half = data.getBarWidth() / 2f;
		float yMin = Math.min(0f, b[2]);
		float yMax = Math.max(0f, b[3]);
		return new float[] {b[0] - half, b[1] + half, yMin, yMax + (yMax - yMin) * 0.1f};
	}

	@Override
	protected void drawData(Canvas canvas) {
		float half = data.getBarWidth() / 2f;
		for(c.a.a.a.d.b_2 set : data.getDataSets()) {
			paint.setTextAlign(Paint.Align.CENTER);
			float valueSize = set.getValueTextSize() > 0 ? set.getValueTextSize() : textSize;
			int index = 0;
			for(c.a.a.a.d.c_2 e : set.getEntries()) {
				float left = x(e.r() - half);
				float right = x(e.r() + half);
				if(e.A()) {
					float[] values = e.z();
					float base = 0f;
					for(int k = 0; k < values.length; k++) {
						float top = base + values[k];
						drawBar(canvas, left, right, base, top, set.getColor(k));
						if(set.isDrawValues()) {
							drawValue(canvas, set.formatStackValue(values[k], e, k), (left + right) / 2f, (y(base) + y(top)) / 2f + valueSize / 3f, valueSize);
						}
						base = top;
					}
				} else {
					drawBar(canvas, left, right, 0f, e.o(), set.getColor(index));
					if(set.isDrawValues()) {
						drawValue(canvas, set.formatValue(e.o()), (left + right) / 2f, y(e.o()) - valueSize / 3f, valueSize);
					}
				}
				index++;
			}
		}
	}

	private void drawBar(Canvas canvas, float left, float right, float from, float to, int color) {
		bar.set(left, y(to), right, y(from));
		bar.sort();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(bar, paint);
	}

	private void drawValue(Canvas canvas, String text, float x, float y, float size) {
		if(text == null || text.isEmpty()) return;
		paint.setColor(TEXT_COLOR);
		paint.setTextSize(size);
		canvas.drawText(text, x, y, paint);
	}
}
