package de.zentedor.tools.ui;

import android.content.Context;
import android.view.WindowInsets;

/**
 * Relative layout that takes the system window insets of chosen sides as its padding.
 */
public class CsFitsSystemWindowsRelativeLayout extends CsRelativeLayout {
	private int fitFlags = 0;

	public CsFitsSystemWindowsRelativeLayout(Context context) {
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
		return CsFitsSystemWindowsLinearLayout.applyInsets(this, this.fitFlags, insets);
	}
}
