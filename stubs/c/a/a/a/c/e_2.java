// Stand-in for the chart library the app uses, written from the app's calls: the legend, a colour and label per set.
package c.a.a.a.c;

import android.graphics.Canvas;
import android.graphics.Paint;

import c.a.a.a.d.ChartData;
import c.a.a.a.d.DataSet;

public class e_2 extends b_2 {
	/** Vertical alignment. */
	public enum f { TOP, BOTTOM }

	/** The height the legend takes below the chart: a line if shown and a set has a label, else 0. */
	public float height(ChartData<?> data, float textSize) {
		if(enabled && data != null) {
			for(DataSet<?> set : data.getDataSets()) {
				if(set.getLabel() != null) return textSize * 1.5f;
			}
		}
		return 0f;
	}

	/** Writes, left to right from (left, baseline), a colour square and the label of each labelled set. */
	public void draw(Canvas canvas, float left, float baseline, Paint paint, float textSize, ChartData<?> data) {
		if(!enabled || data == null) return;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		float x = left;
		for(DataSet<?> set : data.getDataSets()) {
			if(set.getLabel() == null) continue;
			paint.setColor(set.getColor(0));
			canvas.drawRect(x, baseline - textSize, x + textSize, baseline, paint);
			x += textSize * 1.5f;
			paint.setColor(0xff444444);
			canvas.drawText(set.getLabel(), x, baseline, paint);
			x += paint.measureText(set.getLabel()) + textSize;
		}
	}
}
