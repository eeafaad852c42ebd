/*
 * Shows a titled whole-number field with plus/minus buttons. Typed changes and button taps both go
 * through onAmountChanged, where an optional Integer mapper may replace the value before setAmount
 * writes it back into the field. The constructor inflates the content, registers this view as
 * listener of both controls, and then applies the title and doneMode attributes.
 */
package de.zentedor.syr.connect.investigation.sheet.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import app.res.ResourceIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import d.a.c.a.j.callbacks.ViewDataMapper;
import d.a.c.a.j.callbacks.ViewToggleListener;

import de.zentedor.syr.connect.ui.view.UiSelectorPlusMinusView;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewBase;

public final class UiInvShTappingElementView extends ViewBase implements ViewToggleListener, CsEditText.OnCsEditTextListener
{
	private	static final int[]	styleAttrs	= ResourceIds.UiInvShTappingElementView;

	/**
	 * Public so callers can reach the field directly; it may be null if the layout lacks it, and
	 * each method here checks for that.
	 */
	public		CsEditText						valueEdit		= null;
	private		UiSelectorPlusMinusView			plusMinusView	= null;
	private		CsTextView						titleView		= null;

	private		ViewDataMapper<Integer>			intValueListener	= null;

	public UiInvShTappingElementView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		applyAttributes(obtainAttributes(attrs, styleAttrs));
	}
	private final void applyAttributes(TypedArray attrs)
	{
		String						heading		= null;
		// Stays false when attrs is null or the attribute is absent.
		boolean						doneMode	= false;

		titleView		= (CsTextView)findViewInContent(ViewIds.tapping_element_title);
		valueEdit		= (CsEditText)findViewInContent(ViewIds.tapping_element_value);
		plusMinusView	= (UiSelectorPlusMinusView)findViewInContent(ViewIds.tapping_element_plus_minus);

		if (plusMinusView != null)	{
			plusMinusView.setOnPlusMinusClickListener(this);
		}
		if (valueEdit != null)	{
			valueEdit.setOnCsEditTextListener(this);
		}

		if (attrs != null)
		{
			try {
				heading		= attrs.getString(ResourceIds.UiInvShTappingElementView_title);
				doneMode	= attrs.getBoolean(ResourceIds.UiInvShTappingElementView_doneMode, false);
			} finally {
				// Recycled in finally so the TypedArray is returned even if a read throws.
				attrs.recycle();
			}
		}

		if (heading != null)	{
			setTitle(heading);
		}

		// With doneMode set, the keyboard's action button for the value field becomes Done.
		if (doneMode)
		{
			if (this.valueEdit != null)
				this.valueEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}

	/**
	 * Gives the same mapper to each listed view, skipping a null array and null entries; the
	 * mapper receives the view, so one mapper can serve several fields.
	 */
	public static final void bindIntListener(ViewDataMapper<Integer> dataMapper, UiInvShTappingElementView... views)
	{
		if (views != null)
		{
			for (UiInvShTappingElementView view : views)
			{
				if (view != null)
					view.setOnValueChangedListener(dataMapper);
			}
		}
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	private final void onAmountChanged(int number)
	{
		Integer	value	= (this.intValueListener == null) ? null : this.intValueListener.map(this, number);
		// With no mapper, or a mapper that answers null, the proposed number is kept; e.g. a
		// mapper that clamps at 0 turns -1 into 0.
		int		newVal	= (value == null) ? number : value.intValue();

		setAmount(newVal);
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	private final void setTitle(String title)	{
		if (titleView != null)	{
			titleView.setValue(title);
		}
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	@Override
	public final void onEditTextChanged(CsEditText view, String value)
	{
		// Events from any other CsEditText that reports to this listener are ignored.
		if (view == this.valueEdit)
		{
			onAmountChanged(view.getIntValue());
		}
	}
	@Override
	public final void onCheckedChanged(View elem, boolean onOff)
	{
		if (elem == this.plusMinusView)
		{
			if (this.valueEdit != null)
			{
				// Steps by one from the current field value: 7 with plus proposes 8 and with minus
				// proposes 6, before the mapper sees it.
				int	off	= onOff ? 1 : -1;
				onAmountChanged(this.valueEdit.getIntValue() + off);
			}
		}
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	@Override
	protected final int getLayoutId()	{
		return LayoutIds.ui_inv_sh_tapping_element_view;
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	public final void setAmount(int one)	{
		if (this.valueEdit != null)	{
			this.valueEdit.setIntValue(false, one);
		}
	}

	public final void setOnValueChangedListener(ViewDataMapper<Integer> listener)	{
		this.intValueListener = listener;
	}
}
