package de.zentedor.tools.ui.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.zentedor.tools.ui.CsRelativeLayout;

/**
 * An area of the subpage activity. While its children are being swapped (not loaded) it takes
 * the touches itself, so half-bound content gets no input.
 */
public class CsSubpageContentRelativeLayoutInternalView extends CsRelativeLayout {
	private boolean childsLoaded = true;

	public CsSubpageContentRelativeLayoutInternalView(Context context) {
		super(context);
	}

	public CsSubpageContentRelativeLayoutInternalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CsSubpageContentRelativeLayoutInternalView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public final void setChildsLoadedState(boolean loaded) {
		childsLoaded = loaded;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !childsLoaded || super.onInterceptTouchEvent(ev);
	}
}
