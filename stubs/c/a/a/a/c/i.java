// Stand-in for the chart library the app uses, written from the app's calls: the x axis.
package c.a.a.a.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class i extends a_2 {
	/** Where the labels stand. */
	public enum a_2 { TOP, BOTTOM }

	private a_2 position = a_2.TOP;
	private float rotation = 0f;
	private boolean keepEndLabelsInside = false;

	public i(float textSize) {
		super(textSize);
	}

	public void a0(a_2 position) {
		this.position = position;
	}

	public boolean isBottom() {
		return position == a_2.BOTTOM;
	}

	/** Label rotation in degrees. */
	public void Z(float degrees) {
		this.rotation = degrees;
	}

	/** Whether labels at the ends are moved inside the plot area. */
	public void Y(boolean inside) {
		this.keepEndLabelsInside = inside;
	}

	private double sin() {
		return Math.abs(Math.sin(Math.toRadians(rotation)));
	}

	private double cos() {
		return Math.abs(Math.cos(Math.toRadians(rotation)));
	}

	@Override
	public float measure(Paint paint) {
		if(!enabled || !drawLabels) return 0f;
		return (float) (widestLabel(paint) * sin() + textSize * cos()) + textSize / 2f;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, RectF content, float atMinimum, float atMaximum) {
		if(!enabled) return;
		float edge = isBottom() ? content.bottom : content.top;
		paint.setStrokeWidth(1f);
		paint.setColor(LINE_COLOR);
		if(drawLine) canvas.drawLine(content.left, edge, content.right, edge, paint);
		paint.setTextSize(textSize);
		for(float v : labelValues()) {
			float x = pixel(v, atMinimum, atMaximum);
			if(x < content.left - 0.5f || x > content.right + 0.5f) continue;
			if(drawGrid) {
				paint.setColor(LINE_COLOR);
				canvas.drawLine(x, content.top, x, content.bottom, paint);
			}
			if(!drawLabels) continue;
			String text = label(v);
			if(keepEndLabelsInside) {
				float half = (float) (paint.measureText(text) * cos() + textSize * sin()) / 2f;
				x = Math.max(content.left + half, Math.min(x, content.right - half));
			}
			paint.setColor(TEXT_COLOR);
			canvas.save();
			if(rotation == 0f) {
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, x, isBottom() ? edge + textSize * 1.2f : edge - textSize / 2f, paint);
			} else {
				// The rotated text ends at the axis and its middle stands at x.
				paint.setTextAlign(isBottom() ? Paint.Align.RIGHT : Paint.Align.LEFT);
				canvas.translate(x, isBottom() ? edge + textSize / 2f : edge - textSize / 2f);
				canvas.rotate(rotation);
				canvas.drawText(text, 0f, textSize / 3f, paint);
			}
			canvas.restore();
		}
	}
}
