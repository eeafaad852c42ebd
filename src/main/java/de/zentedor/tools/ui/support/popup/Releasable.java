package de.zentedor.tools.ui.support.popup;

import android.view.View;

/**
 * Owner of popup views it created: takes such a view back when it is no longer shown.
 */
public interface Releasable {
	/**
	 * @param view      A view this owner created.
	 * @param immediate True to drop the view at once, false to let a pending layout finish first.
	 */
	void release(View view, boolean immediate);
}
