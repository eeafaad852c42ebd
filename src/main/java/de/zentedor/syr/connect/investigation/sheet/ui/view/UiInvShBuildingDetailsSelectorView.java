/*
 * Shows a titled number field with plus/minus buttons and sends every change, typed or stepped,
 * through optional mapper callbacks before writing the final value back into the field. The
 * constructor inflates the content and registers this view as listener of both the edit field and
 * the plus/minus control. It then reads the title, the decimal mode and the number of decimals
 * from XML attributes. Typed text and button taps both end in one of two change handlers, chosen
 * by decimalMode, which ask the Double and Integer mappers and pass the result to setAmount.
 * Mappers are set per view, or for many views at once through the static bind helpers.
 */
package de.zentedor.syr.connect.investigation.sheet.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.res.ResourceIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import d.a.c.a.j.callbacks.ViewDataMapper;
import d.a.c.a.j.callbacks.ViewToggleListener;

import de.zentedor.syr.connect.ui.view.UiSelectorPlusMinusView;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewBase;

public class UiInvShBuildingDetailsSelectorView extends ViewBase implements ViewToggleListener, CsEditText.OnCsEditTextListener
{
	/**
	 * Styleable attribute set read in the constructor; its indices are the
	 * ResourceIds.UiInvShBuildingDetailsSelectorView_* constants used in applyAttributes.
	 */
	private	static final int[]	styleAttrs	= ResourceIds.UiInvShBuildingDetailsSelectorView;

	/**
	 * Public so callers can reach the field directly; it may be null if the layout lacks the view,
	 * and each method here checks for that.
	 */
	public		CsEditText						valueEdit		= null;
	private		UiSelectorPlusMinusView			plusMinusView	= null;
	private		CsTextView						titleView		= null;

	/**
	 * Fixed once from the decimalMode attribute; it decides which getter and which change handler
	 * are used, both for typed input and for button taps.
	 */
	private		boolean							decimalMode			= false;
	private		ViewDataMapper<Integer>			intValueListener	= null;
	private		ViewDataMapper<Double>			doubleValueListener	= null;

	public UiInvShBuildingDetailsSelectorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(obtainAttributes(attrs, styleAttrs));
	}
	/**
	 * The child views are looked up before the attributes are read, because setTitle and the
	 * decimal setup below need titleView and valueEdit.
	 */
	private final void applyAttributes(TypedArray attrs)
	{
		// Used only when decimalMode is on; 3 is the fallback when the attribute is absent or
		// attrs is null.
		int							decimals	= 3;
		String						heading		= null;

		titleView		= (CsTextView)findViewInContent(ViewIds.building_details_title);
		valueEdit		= (CsEditText)findViewInContent(ViewIds.building_details_value);
		plusMinusView	= (UiSelectorPlusMinusView)findViewInContent(ViewIds.building_details_plus_minus);

		if (plusMinusView != null)
			plusMinusView.setOnPlusMinusClickListener(this);
		if (valueEdit != null)
			valueEdit.setOnCsEditTextListener(this);

		if (attrs != null)
		{
			try {
				heading		= attrs.getString(ResourceIds.UiInvShBuildingDetailsSelectorView_title);
				// The current field value, false, serves as the default.
				decimalMode	= attrs.getBoolean(ResourceIds.UiInvShBuildingDetailsSelectorView_decimalMode, decimalMode);
				decimals	= attrs.getInt(ResourceIds.UiInvShBuildingDetailsSelectorView_decimals, 3);
			} finally {
				// Recycled in finally so the TypedArray is returned even if a read throws; attrs
				// must not be used after this.
				attrs.recycle();
			}
		}

		if (heading != null)
			setTitle(heading);

		if (decimalMode == true)
		{
			if (valueEdit != null)
			{
				valueEdit.setDecimals(decimals);
				valueEdit.setDoubleValue(true, 0);
			}
		}
	}

	/**
	 * Gives the same mapper to each listed view, skipping a null array and null entries; because
	 * map receives the view itself, one mapper can tell the views apart.
	 */
	public static final void bindIntListener(ViewDataMapper<Integer> dataMapper, UiInvShBuildingDetailsSelectorView... views)
	{
		if (views != null)
		{
			for (UiInvShBuildingDetailsSelectorView view : views)
			{
				if (view != null)
					view.setOnValueChangedListener(dataMapper);
			}
		}
	}
	public static final void bindDoubleListener(ViewDataMapper<Double> dataMapper, UiInvShBuildingDetailsSelectorView... views)
	{
		if (views != null)
		{
			for (UiInvShBuildingDetailsSelectorView view : views)
			{
				if (view != null)
					view.setOnValueChangedListenerDbl(dataMapper);
			}
		}
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	// Der Double-Mapper hat Vorrang, liefert er nichts, wird der Int-Mapper gefragt.
	private final void onDoubleAmountChanged(double number)
	{
		// Worked case: number 2.6 and no Double mapper; the Int mapper gets Math.round(2.6) = 3,
		// and if it answers 5 the field is set to 5.0, while a null answer keeps 2.6.
		Double	value	= (this.doubleValueListener == null) ? null : this.doubleValueListener.map(this, number);

		if (value == null)
		{
			Integer	oldVal	= (this.intValueListener == null) ? null : this.intValueListener.map(this, (int)Math.round(number));

			if (oldVal != null)
				number = oldVal;
		}
		else
			number = value.doubleValue();

		// Calls the double overload, so in decimal mode the field keeps a fractional value.
		setAmount(number);
	}
	// Der Int-Mapper hat Vorrang, liefert er nichts, wird der Double-Mapper gefragt.
	private final void onIntAmountChanged(int number)
	{
		Integer	value	= (this.intValueListener == null) ? null : this.intValueListener.map(this, number);

		if (value == null)
		{
			Double	oldVal	= (this.doubleValueListener == null) ? null : this.doubleValueListener.map(this, 1.0 * number);

			if (oldVal != null)
				number = (int)Math.round(oldVal.doubleValue());
		}
		else
			number = value.intValue();

		// Calls the int overload; a Double mapper answer of 2.5 ends here as Math.round(2.5) = 3.
		setAmount(number);
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	private final void setTitle(String title)	{
		if (titleView != null) titleView.setValue(title);
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	@Override
	public void onEditTextChanged(CsEditText view, String value)
	{
		// Events from any other CsEditText that reports to this listener are ignored.
		if (view == this.valueEdit)
		{
			if (this.decimalMode == true)
				onDoubleAmountChanged(view.getDoubleValue());
			else
				onIntAmountChanged(view.getIntValue());
		}
	}
	@Override
	public final void onCheckedChanged(View elem, boolean onOff)
	{
		if (elem == this.plusMinusView)
		{
			if (this.valueEdit != null)
			{
				if (this.decimalMode == true)
				{
					// onOff true steps up and false steps down by one whole unit even in decimal
					// mode, e.g. 1.25 with plus proposes 2.25, which the mappers may still
					// replace.
					double	off	= onOff ? 1 : -1;
					onDoubleAmountChanged(this.valueEdit.getDoubleValue() + off);
				}
				else
				{
					int	off	= onOff ? 1 : -1;
					onIntAmountChanged(this.valueEdit.getIntValue() + off);
				}
			}
		}
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	@Override
	protected final int getLayoutId()	{
		return LayoutIds.ui_inv_sh_building_details_selector_view;
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	public final void setAmount(double ten)	{
		if (this.valueEdit != null) this.valueEdit.setDoubleValue(false, ten);
	}
	public final void setAmount(int one)	{
		if (this.valueEdit != null) this.valueEdit.setIntValue(false, one);
	}

	public final void setOnValueChangedListener(ViewDataMapper<Integer> listener)	{
		this.intValueListener = listener;
	}
	public final void setOnValueChangedListenerDbl(ViewDataMapper<Double> listener)	{
		this.doubleValueListener = listener;
	}
}
