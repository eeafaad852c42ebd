package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout that, while {@link #isMeasureCached()} holds, keeps its last measured size for repeated measure
 * calls with the same specs.
 */
public class CsLinearLayout extends LinearLayout {
	private int lastWidthSpec = 0;
	private int lastHeightSpec = 0;
	private boolean measured = false;

	public CsLinearLayout(Context context) {
		super(context);
	}

	public CsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Tells whether a measured size is reused for the same specs; true unless overridden.
	 */
	protected boolean isMeasureCached() {
		return true;
	}

	@Override
	public void requestLayout() {
		// A layout request means the content changed, so the next measure is done again.
		this.measured = false;

		super.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isMeasureCached() && this.measured && (widthMeasureSpec == this.lastWidthSpec) && (heightMeasureSpec == this.lastHeightSpec)) {
			setMeasuredDimension(getMeasuredWidthAndState(), getMeasuredHeightAndState());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			this.lastWidthSpec = widthMeasureSpec;
			this.lastHeightSpec = heightMeasureSpec;
			this.measured = true;
		}
	}
}
