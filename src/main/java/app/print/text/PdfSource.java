package app.print.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import d.a.d.p.style.TextAlign;

/**
 * Source written locally: createDocument lays it out and draws its pages on the canvases of a
 * PdfDocument.
 */
public abstract class PdfSource extends RenderSource {

	// *** properties ***
	/**
	 * Canvas of the page being drawn, set by the subclass while it draws a page.
	 */
	protected Canvas canvas = null;
	private final Paint paint = new Paint();

	// *** methods ***
	public abstract PdfDocument createDocument();

	@Override
	public void drawText(String text, Typeface typeface, RectF bounds, float fontSize, int flags,
			TextAlign align, int color, int paintFlags, int styleFlags) {
		if (canvas != null) {
			paint.reset();
			paint.setFlags(flags | paintFlags);
			paint.setTypeface(Typeface.create(typeface, styleFlags));
			paint.setTextSize(fontSize);
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			// The line is drawn from the left edge of its bounds, on a baseline at the font's
			// descent above the bottom.
			canvas.drawText(text, bounds.left, bounds.bottom - paint.descent(), paint);
		}
	}

	@Override
	public void drawRect(RectF bounds, int color, boolean fill, float lineWidth) {
		if (canvas != null) {
			paint.reset();
			paint.setColor(color);
			paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setStrokeWidth(lineWidth);
			canvas.drawRect(bounds, paint);
		}
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, float lineWidth) {
		if (canvas != null) {
			paint.reset();
			paint.setColor(0xFF000000);
			paint.setStrokeWidth(lineWidth);
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}
	}

	@Override
	public void drawBitmap(Bitmap bitmap, RectF bounds) {
		if ((canvas != null) && (bitmap != null)) {
			paint.reset();
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bitmap, null, bounds, paint);
		}
	}

}
