package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.data.model.ResourceContext;

/**
 * Linear layout that inflates the layout resource given by {@link #getLayoutId()} into itself.
 */
public abstract class LayoutInflatingView extends CsLinearLayout implements ResourceContext.ContextHolder {
	private static final int[] LAYOUT_ATTRS = null;

	private ResourceContext threadSafeContext = null;

	/**
	 * Constructs the view and inflates its layout.
	 *
	 * @param context Context to associate.
	 * @param attrs   Attributes of the view.
	 */
	protected LayoutInflatingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflateLayout(BaseLayout.obtainAttributes(getContext(), attrs, LAYOUT_ATTRS));
	}

	private final void inflateLayout(TypedArray attrs) {
		final int layoutId = getLayoutId();

		// A layout id of 0 inflates nothing.
		if (layoutId != 0) {
			// The inflated layout is attached to this view, so its views become children of this
			// linear layout.
			inflate(getContext(), layoutId, this);
		}
	}

	protected abstract int getLayoutId();

	@Override
	public final ResourceContext getThreadSafeContext() {
		// Created on first use from this view's context and kept from then on.
		if (this.threadSafeContext == null) {
			this.threadSafeContext = new ResourceContext(getContext());
		}

		return this.threadSafeContext;
	}
}
