package de.zentedor.tools.ui.views;

import android.content.Context;
import android.view.View;

import de.zentedor.tools.ui.support.popup.Releasable;

/**
 * Creates a view from a layout for a given context, and takes it back through release.
 *
 * @param <V> Type of the created view.
 */
public interface ViewFactory<V extends View> extends Releasable {
	/**
	 * @param layoutResId Layout to inflate.
	 * @param attach      True to attach the view to the owner's container when it is inflated.
	 * @return The view, or null if it could not be created.
	 */
	V createView(Context context, int layoutResId, boolean attach);
}
