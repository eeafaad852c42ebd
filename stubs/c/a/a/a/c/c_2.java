// Stand-in for the chart library the app uses, written from the app's calls: a line of text drawn on a chart.
package c.a.a.a.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class c_2 extends b_2 {
	protected String text = null;
	/** Text size in pixels, 0 for the chart's label size. */
	protected float textSize = 0f;
	/** Distance from the plot area's edges, in pixels. */
	protected float offset = 0f;
	protected Paint.Align align = Paint.Align.RIGHT;
	protected e_2.f verticalAlign = e_2.f.BOTTOM;

	/** Sets the text. */
	public void n(String text) {
		this.text = text;
	}

	/** Writes the text inside the area, at the side and edge its alignments name. */
	public void draw(Canvas canvas, RectF area, Paint paint, float defaultSize) {
		if(!enabled || text == null || text.isEmpty()) return;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize > 0 ? textSize : defaultSize);
		paint.setTextAlign(align);
		float x = align == Paint.Align.LEFT ? area.left + offset : align == Paint.Align.RIGHT ? area.right - offset : area.centerX();
		float y = verticalAlign == e_2.f.TOP ? area.top + offset + paint.getTextSize() : area.bottom - offset;
		canvas.drawText(text, x, y, paint);
	}
}
