package app.print.text;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;

import d.a.d.p.style.TextAlign;

/**
 * Target the elements of a document draw on. The listener is the thread exporting the source;
 * drawing stops once it is interrupted.
 */
public abstract class RenderSource {

	// *** properties ***
	private Thread listener = null;

	// *** methods ***
	public final void setListener(Thread listener) {
		this.listener = listener;
	}

	public final Thread getListener() {
		return listener;
	}

	public abstract void drawText(String text, Typeface typeface, RectF bounds, float fontSize, int flags,
			TextAlign align, int color, int paintFlags, int styleFlags);

	public abstract void drawRect(RectF bounds, int color, boolean fill, float lineWidth);

	public abstract void drawLine(float startX, float startY, float stopX, float stopY, float lineWidth);

	public abstract void drawBitmap(Bitmap bitmap, RectF bounds);

}
