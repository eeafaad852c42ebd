// Stand-in for the chart library the app uses, written from the app's calls: a y axis, on the left or right.
package c.a.a.a.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class j extends a_2 {
	private final boolean left;

	public j(float textSize, boolean left) {
		super(textSize);
		this.left = left;
	}

	@Override
	public float measure(Paint paint) {
		if(!enabled || !drawLabels) return 0f;
		// Width here is the widest label plus half the text size; the library's y axis instead
		// adds its x offset twice and clamps to its minimum and maximum width.
		return widestLabel(paint) + textSize / 2f;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, RectF content, float atMinimum, float atMaximum) {
		if(!enabled) return;
		float edge = left ? content.left : content.right;
		paint.setStrokeWidth(1f);
		paint.setColor(LINE_COLOR);
		if(drawLine) canvas.drawLine(edge, content.top, edge, content.bottom, paint);
		paint.setTextSize(textSize);
		paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
		for(float v : labelValues()) {
			float y = pixel(v, atMinimum, atMaximum);
			if(y < content.top - 0.5f || y > content.bottom + 0.5f) continue;
			if(drawGrid) {
				paint.setColor(LINE_COLOR);
				canvas.drawLine(content.left, y, content.right, y, paint);
			}
			if(drawLabels) {
				paint.setColor(TEXT_COLOR);
				canvas.drawText(label(v), left ? edge - textSize / 4f : edge + textSize / 4f, y + textSize / 3f, paint);
			}
		}
	}
}
