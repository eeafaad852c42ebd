package de.zentedor.tools.ui;

import android.content.Context;

/**
 * Content layout with the loading view of a project class (see {@link ContentLayout}).
 */
public abstract class LoadingViewBase extends ContentLayout {
	protected LoadingViewBase(Context context) {
		super(context);
	}

	/**
	 * Names the class of this view as its content description.
	 */
	protected final void setLayoutClass(Class<? extends LoadingViewBase> layoutClass) {
		setContentDescription(layoutClass.getSimpleName());
	}
}
