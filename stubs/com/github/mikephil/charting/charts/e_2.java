// Stand-in for the chart library the app uses, written from the app's calls: a line chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class e_2 extends b_2<c.a.a.a.d.k> {
	private final Path path = new Path();

	public e_2(Context context) {
		this(context, null);
	}

	public e_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The x range of the points, the y range a tenth wider on each side. */
	@Override
	protected float[] dataRange() {
		float[] b = data.bounds();
		float margin = (b[3] - b[2]) * 0.1f;
		return new float[] {b[0], b[1], b[2] - margin, b[3] + margin};
	}

	@Override
	protected void drawData(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		for(c.a.a.a.d.l set : data.getDataSets()) {
			if(set.getEntries().isEmpty()) continue;
			path.reset();
			for(c.a.a.a.d.j e : set.getEntries()) {
				if(path.isEmpty()) path.moveTo(x(e.r()), y(e.o()));
				else path.lineTo(x(e.r()), y(e.o()));
			}
			int color = set.getColor(0);
			if(set.isFilled()) {
				// The area between the line and the plot area's bottom, in the line colour, light.
				Path area = new Path(path);
				area.lineTo(x(set.getEntries().get(set.getEntries().size() - 1).r()), content.bottom);
				area.lineTo(x(set.getEntries().get(0).r()), content.bottom);
				area.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor((color & 0x00ffffff) | 0x40000000);
				canvas.drawPath(area, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2f * density);
			paint.setColor(color);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(set.getValueTextSize() > 0 ? set.getValueTextSize() : textSize);
			for(c.a.a.a.d.j e : set.getEntries()) {
				if(set.isDrawCircles()) {
					paint.setColor(color);
					canvas.drawCircle(x(e.r()), y(e.o()), 3f * density, paint);
				}
				if(set.isDrawValues()) {
					paint.setColor(TEXT_COLOR);
					canvas.drawText(set.formatValue(e.o()), x(e.r()), y(e.o()) - 4f * density, paint);
				}
			}
		}
	}
}
