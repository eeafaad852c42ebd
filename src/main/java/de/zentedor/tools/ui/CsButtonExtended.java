package de.zentedor.tools.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Button with images left and right of its text, and a position in a row of buttons (first, middle, last) as
 * drawable state, so backgrounds can round the outer corners only.
 */
public class CsButtonExtended extends Button {
	/**
	 * Position flags of setExtraState().
	 */
	private static final int POSITION_FIRST = 1;
	private static final int POSITION_MIDDLE = 2;
	private static final int POSITION_LAST = 4;

	private int extraState = 0;
	private Drawable leftImage = null;
	private Drawable rightImage = null;

	public CsButtonExtended(Context context) {
		super(context);
	}

	public CsButtonExtended(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CsButtonExtended(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Sets the position flags: 1 first, 2 middle, 4 last (8 horizontal row). They show as the drawable states
	 * state_first, state_middle and state_last.
	 */
	public final void setExtraState(int state) {
		if (this.extraState != state) {
			this.extraState = state;

			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] state = super.onCreateDrawableState(extraSpace + 3);
		final int[] extra = new int[Integer.bitCount(this.extraState & (POSITION_FIRST | POSITION_MIDDLE | POSITION_LAST))];
		int i = 0;

		if ((this.extraState & POSITION_FIRST) != 0) {
			extra[i++] = android.R.attr.state_first;
		}
		if ((this.extraState & POSITION_MIDDLE) != 0) {
			extra[i++] = android.R.attr.state_middle;
		}
		if ((this.extraState & POSITION_LAST) != 0) {
			extra[i++] = android.R.attr.state_last;
		}

		return mergeDrawableStates(state, extra);
	}

	public final void setTextSizePx(int size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private final void showImages() {
		setCompoundDrawablesWithIntrinsicBounds(this.leftImage, null, this.rightImage, null);
	}

	public final void setImageLeftDrawable(Drawable image) {
		this.leftImage = image;

		showImages();
	}

	public final void setImageRightDrawable(Drawable image) {
		this.rightImage = image;

		showImages();
	}

	public final void setImageLeftBitmap(Bitmap image) {
		setImageLeftDrawable((image == null) ? null : new BitmapDrawable(getResources(), image));
	}

	public final void setImageRightBitmap(Bitmap image) {
		setImageRightDrawable((image == null) ? null : new BitmapDrawable(getResources(), image));
	}

	/**
	 * Sets the left image from a drawable resource; 0 removes it.
	 */
	public final void setImageLeftResource(int resId) {
		setImageLeftDrawable((resId == 0) ? null : getContext().getDrawable(resId));
	}
}
