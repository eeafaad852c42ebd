package de.zentedor.tools.ui.support;

import android.graphics.Rect;

/**
 * View that holds a padding for the children of its adapter.
 */
public interface DecorationOwner {
	/**
	 * Returns the padding of the adapter's children, or null, if none is set.
	 */
	Rect getAdapterChildPadding();
}
