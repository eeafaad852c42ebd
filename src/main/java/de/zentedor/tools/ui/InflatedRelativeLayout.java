/*
 * Acts as a CsRelativeLayout that inflates the layout returned by getLayoutId into itself while it
 * is being constructed. It lets subclasses turn off the saving and restoring of child view state.
 * Because getLayoutId runs inside the constructor, an override runs before the subclass's own
 * fields are initialized.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;

import app.data.model.DebugLog;

public abstract class InflatedRelativeLayout extends CsRelativeLayout {

	private static final int[] attrs = null;

	protected abstract int getLayoutId();

	protected InflatedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = BaseLayout.obtainAttributes(getContext(), attrs, InflatedRelativeLayout.attrs);
		inflateLayout(a);
	}

	private final void inflateLayout(TypedArray a) {
		int layoutId = getLayoutId();

		// A layout id of 0 inflates nothing.
		if (layoutId != 0)
			inflate(getContext(), layoutId, this);
	}

	protected boolean shouldSaveState() {
		return true;
	}

	@Override
	protected final void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		if (DebugLog.enabled)
			DebugLog.log(this, "dispatchRestoreInstanceState");

		// When shouldSaveState is false, only this view's own state is thawed and frozen; the
		// children are skipped. Save and restore check the same method, so they stay symmetric.
		if (shouldSaveState())
			super.dispatchRestoreInstanceState(container);
		else
			super.dispatchThawSelfOnly(container);

	}

	@Override
	protected final void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		if (DebugLog.enabled)
			DebugLog.log(this, "dispatchSaveInstanceState");

		if (shouldSaveState())
			super.dispatchSaveInstanceState(container);
		else
			super.dispatchFreezeSelfOnly(container);
	}

}
