package de.zentedor.tools.ui;

import android.content.Context;
import android.view.View;
import android.view.WindowInsets;

/**
 * Linear layout that takes the system window insets of chosen sides as its padding.
 */
public class CsFitsSystemWindowsLinearLayout extends CsLinearLayout {
	/**
	 * Side flags of setFitsSystemWindowsAttributes().
	 */
	static final int FIT_LEFT = 1;
	static final int FIT_TOP = 2;
	static final int FIT_RIGHT = 4;
	static final int FIT_BOTTOM = 8;

	private int fitFlags = 0;

	public CsFitsSystemWindowsLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Chooses the sides whose insets become padding: 1 left, 2 top, 4 right, 8 bottom (15 all); 0 none.
	 */
	public final void setFitsSystemWindowsAttributes(int flags) {
		this.fitFlags = flags;

		setFitsSystemWindows(flags != 0);
		requestApplyInsets();
	}

	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {
		return applyInsets(this, this.fitFlags, insets);
	}

	/*
	 * Sets the padding of the flagged sides to the insets and returns the insets consumed.
	 */
	static final WindowInsets applyInsets(View view, int flags, WindowInsets insets) {
		if (flags == 0) {
			return insets;
		}

		view.setPadding(((flags & FIT_LEFT) != 0) ? insets.getSystemWindowInsetLeft() : view.getPaddingLeft(),
				((flags & FIT_TOP) != 0) ? insets.getSystemWindowInsetTop() : view.getPaddingTop(),
				((flags & FIT_RIGHT) != 0) ? insets.getSystemWindowInsetRight() : view.getPaddingRight(),
				((flags & FIT_BOTTOM) != 0) ? insets.getSystemWindowInsetBottom() : view.getPaddingBottom());

		return insets.consumeSystemWindowInsets();
	}
}
