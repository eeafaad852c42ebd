package app.print.text;

import android.graphics.RectF;

/**
 * The page being drawn: the part of the laid-out document between top and bottom.
 */
public final class DrawState {

	// *** properties ***
	private final int pageNumber;
	private final float top;
	private final float bottom;

	// *** construction ***
	public DrawState(int pageNumber, float top, float bottom) {
		this.pageNumber = pageNumber;
		this.top = top;
		this.bottom = bottom;
	}

	// *** methods ***
	public final int getPageNumber() {
		return pageNumber;
	}

	public final float getTop() {
		return top;
	}

	/**
	 * True when some part of bounds falls on this page.
	 */
	public final boolean isVisible(RectF bounds) {
		return (bounds.bottom >= top) && (bounds.top <= bottom);
	}

}
