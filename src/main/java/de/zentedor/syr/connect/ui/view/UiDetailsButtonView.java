/*
 * A compound view that shows a title text and a button, and passes button clicks to one
 * DetailsButtonListener. The constructor inflates the layout, finds both inner views, makes this
 * view the button's click handler and applies a title read from the XML attributes. The setValue
 * overloads write to the button, and the static helper gives one listener to several views.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.heating.options.DetailsButtonListener;
import app.res.ResourceIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewBase;

public class UiDetailsButtonView extends ViewBase implements View.OnClickListener
{
	private static final int[]	attributeIds	= ResourceIds.z1;

	private DetailsButtonListener		listener;
	private CsButton					button;
	private CsTextView					titleView;
	/**
	 * Either inner view may be missing, so each use is null-checked. The attribute array is
	 * recycled in the finally block even if reading fails, so it must not be touched after this
	 * method.
	 */
	private void initViews(TypedArray a) {
		this.titleView	= findInnerViewOrNull(ViewIds.Z7);
		this.button	= findInnerViewOrNull(ViewIds.h0);
		if (this.button != null)
			this.button.setOnClickListener(this);
		String title = null;
		if (a != null)
			try {
				title	= a.getString(ResourceIds.A1);
			}
			finally {
				a.recycle();
			}
		if (title != null)
			setTitle(title);
	}
	/**
	 * A null array, or a null entry in it, is skipped. Passing a null listener clears the listener
	 * on every given view.
	 */
	public static final void setClickListeners(DetailsButtonListener listener, UiDetailsButtonView... views) {
		if (views != null)
			for (UiDetailsButtonView v : views)
				if (v != null)
					v.setIntfDetailsButtonViewClicked(listener);
	}
	
	private final void setTitle(String value) {
		if (this.titleView != null)
			this.titleView.setValue(value);
	}

	@Override
	protected int getLayoutId() {
		return ViewIds2.j;
	}

	public UiDetailsButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(obtainStyledAttrs(attrs, attributeIds));
	}

	@Override
	public void onClick(View v) {
		// Only clicks from the inner button reach the listener. It receives this whole compound
		// view, not the button, so one listener can tell several instances apart.
		if (v == this.button) {
			if (this.listener != null)
				this.listener.onDetailsButtonClick(this);
		}
	}

	public void setIntfDetailsButtonViewClicked(DetailsButtonListener listener) {
		this.listener = listener;
	}

	public final void setValue(int value) {
		if (this.button != null)
			this.button.setValue(value);
	}
	public final void setValue(String value) {
		if (this.button != null)
			this.button.setValue(value);
	}
}
