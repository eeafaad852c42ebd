/*
 * A labelled button with an optional info icon, where each part passes its clicks to its own
 * listener. XML attributes set the label, the background style, the info icon's starting
 * visibility and whether a second marker view is shown. setOnClickListener and
 * setOnInfoClickListener make this view the inner click handler only while their listener is
 * non-null. onClick then forwards to the matching listener, with this compound view as the source.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;
import app.res.ResourceIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.data.model.DebugLog;

import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

public final class UiInfoableButtonView extends ViewBase implements View.OnClickListener
{
	public static interface InfoClickListener
	{
		public void onInfoClick(View v);
	}
	private static final int[]		attributeIds		= ResourceIds.B1;

	private View					infoIcon			= null;
	private View					clickButton			= null;
	private TextView				textView			= null;
	private View.OnClickListener	clickListener		= null;
	private InfoClickListener		infoClickListener	= null;

	public UiInfoableButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(obtainStyledAttrs(attrs, attributeIds));
	}
	private final void initViews(TypedArray a) {
		String	label			= null;
		int		style			= 0;
		// This holds a View visibility constant, INVISIBLE by default, which is applied to the
		// info icon at the end of initViews.
		int		infoClick		= View.INVISIBLE;
		boolean	showInfoIcon	= false;
		if (a != null)
			try {
				final int count	= a.getIndexCount();
				// Only attributes actually set in XML are visited, so the defaults above stay for
				// missing ones. Unknown indices are only logged, and only when debug logging is
				// on.
				for (int i = 0; i < count; i++) {
					int attr	= a.getIndex(i);
					if (attr == ResourceIds.F1) 			label		= a.getString(attr);
					else if (attr == ResourceIds.C1)		style		= a.getInt(attr, style);
					else if (attr == ResourceIds.D1)		infoClick	= a.getInt(attr, infoClick);
					else if (attr == ResourceIds.E1)		showInfoIcon= a.getBoolean(attr, showInfoIcon);
					else if (DebugLog.enabled)			DebugLog.log(this, "Unhandled Index: " + attr);
				}
			}
			finally {
				a.recycle();
			}
		// In the layout editor, a missing label is replaced by a string resource so the preview
		// shows text.
		if (label == null && isInEditMode())
			label 		= getResourceString(StringIds.v1);
		this.infoIcon	= findInnerView(ViewIds.o4);
		this.clickButton= findInnerView(ViewIds.b6);
		this.textView	= findInnerView(ViewIds.e8);
		ViewUtils.setTextSafe(this.textView, label);
		if (showInfoIcon)
			ViewUtils.setVisibilityState(findInnerView(ViewIds.p4), true);
		// A style of 1 picks one background drawable, and any other value, including the default
		// 0, picks the other.
		ViewUtils.setBackgroundResource(((style == 1) ? DrawableIds.d : DrawableIds.e), this.clickButton);
		ViewUtils.setVisibilityCompat(this.infoIcon, infoClick);
	}
	public final static void setInfoClickListenerFor(InfoClickListener listener, UiInfoableButtonView btn) {
		if (btn != null)
			btn.setOnInfoClickListener(listener);
	}
	/**
	 * The first view and each view in more get the same listener. Null views are skipped by
	 * setInfoClickListenerFor.
	 */
	public final static void setInfoClickListenerAll(InfoClickListener listener, UiInfoableButtonView first, UiInfoableButtonView... more) {
		setInfoClickListenerFor(listener, first);
		if (more != null)
			for (UiInfoableButtonView v : more)
				setInfoClickListenerFor(listener, v);
	}

	@Override
	protected final int getLayoutId() {
		return ViewIds2.a1;
	}

	@Override
	public final void onClick(View v) {
		if (v == null)								return;
		else if (v == this.clickButton) {
			if (this.clickListener != null)
				this.clickListener.onClick(this);
		}
		else if (v == this.infoIcon)	{
			if (this.infoClickListener != null)
				this.infoClickListener.onInfoClick(this);
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The enabled state is also passed to the inner button, because clicks are handled there
		// and not on this outer view.
		ViewUtils.setEnabled(this.clickButton, enabled);
	}

	@Override
	public final void setOnClickListener(View.OnClickListener listener) {
		this.clickListener	= listener;
		// The listener is stored, not given to the base view, and only the inner button is wired,
		// so the listener is called with this compound view. A null listener detaches the inner
		// button.
		ViewUtils.setClickListener(listener == null ? null : this, this.clickButton);
	}

	/**
	 * makes {@link #infoIcon} clickable and visible if a listener is set,
	 * hides a visible {@link #infoIcon} when the listener is set to null instead.
	 */
	public final void setOnInfoClickListener(InfoClickListener listener) {
		this.infoClickListener = listener;
		ViewUtils.setClickListener(listener == null ? null : this, this.infoIcon);
		if (listener != null) {
			if (! ViewUtils.isVisible(this.infoIcon))
				ViewUtils.setVisibilityState(this.infoIcon, true);
		}
		else if (this.infoIcon != null) {
			// An icon that is already GONE or INVISIBLE keeps its state, so an INVISIBLE icon
			// keeps its layout space.
			final int state	= this.infoIcon.getVisibility();
			if (state != View.GONE && state != View.INVISIBLE)
				ViewUtils.setVisibleOrGone(this.infoIcon, false);
		}
	}
	public final void setText(int labelResId) {
		ViewUtils.setTextResource(this.textView, labelResId);
	}
	public final void setText(String label) {
		ViewUtils.setTextSafe(this.textView, label);
	}
}
