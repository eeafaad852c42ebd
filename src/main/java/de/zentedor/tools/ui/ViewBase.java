package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.data.model.ResourceContext;
import de.zentedor.tools.ui.support.ValidationException;

/**
 * A view group that inflates the layout of getLayoutId() into itself when it is created. The
 * layout's root is its content (getViewGroup); the finders look up views in it.
 */
public abstract class ViewBase extends FrameLayout implements ResourceContext.ContextProvider {
	private ResourceContext threadSafeContext = null;

	public ViewBase(final Context context) {
		super(context);
		this.inflateLayout();
	}

	public ViewBase(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.inflateLayout();
	}

	private final void inflateLayout() {
		final int layoutId = this.getLayoutId();
		if (layoutId != 0) {
			LayoutInflater.from(this.getContext()).inflate(layoutId, this, true);
		}
	}

	/**
	 * The layout inflated into this view; 0 for none.
	 */
	protected abstract int getLayoutId();

	/**
	 * True: attributes are read together with the theme's and the default style's values. False:
	 * only the attributes written in the layout are read.
	 */
	protected boolean usesDefaultStyle() {
		return true;
	}

	/**
	 * The root of the inflated layout when it is a view group; null otherwise.
	 */
	public final ViewGroup getViewGroup() {
		final View root = this.getChildCount() > 0 ? this.getChildAt(0) : null;
		return root instanceof ViewGroup ? (ViewGroup) root : null;
	}

	@Override
	public final synchronized ResourceContext getThreadSafeContext() {
		if (this.threadSafeContext == null) {
			this.threadSafeContext = new ResourceContext(this.getContext());
		}
		return this.threadSafeContext;
	}

	@SuppressWarnings("unchecked")
	public final <T extends View> T findView(final int id) {
		return (T) this.findViewById(id);
	}

	public final <T extends View> T findChildView(final int id) {
		return this.findView(id);
	}

	public final <T extends View> T findChildViewById(final int id) {
		return this.findView(id);
	}

	/**
	 * Looks in the inflated content, or in this view when the layout has no root group.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends View> T findViewInContent(final int id) {
		final ViewGroup content = this.getViewGroup();
		return (T) (content != null ? content.findViewById(id) : this.findViewById(id));
	}

	public final <T extends View> T findInnerView(final int id) {
		return this.findViewInContent(id);
	}

	/**
	 * Null for an id of 0.
	 */
	public final <T extends View> T findInnerViewOrNull(final int id) {
		return id == 0 ? null : this.<T>findViewInContent(id);
	}

	/**
	 * Fails through ValidationException when the layout has no view with id.
	 */
	public final <T extends View> T findRequiredView(final int id) {
		final T view = this.findView(id);
		ValidationException.requireView(view, id);
		return view;
	}

	/**
	 * Null when attrs is null, so callers read their defaults.
	 */
	protected final TypedArray obtainAttributes(final AttributeSet attrs, final int[] styleable) {
		if (attrs == null) {
			return null;
		}
		return this.usesDefaultStyle() ? this.getContext().obtainStyledAttributes(attrs, styleable) : this.getResources().obtainAttributes(attrs, styleable);
	}

	protected final TypedArray obtainStyledAttrs(final AttributeSet attrs, final int[] styleable) {
		return this.obtainAttributes(attrs, styleable);
	}

	protected final TypedArray obtainStyledAttributes(final AttributeSet attrs, final int[] styleable) {
		return this.obtainAttributes(attrs, styleable);
	}

	/**
	 * The values the theme gives styleable, for views created without attributes.
	 */
	protected final TypedArray obtainDefaultAttributes(final int[] styleable) {
		return this.getContext().obtainStyledAttributes(styleable);
	}

	public final String getResourceString(final int resId) {
		return resId == 0 ? null : this.getContext().getString(resId);
	}

	public final String getResString(final int resId) {
		return this.getResourceString(resId);
	}
}
