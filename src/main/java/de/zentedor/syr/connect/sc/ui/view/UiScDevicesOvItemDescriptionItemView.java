/*
 * Shows a title and a formatted value line for a device overview entry, with helpers that turn
 * numbers, unit strings and resource texts into that line. The title comes from the title
 * attribute, or from a preview string in the layout editor, and is kept as defaultTitle so that
 * setAdditionalTitleText can extend it later. The set* methods format through formatValue,
 * formatIntValue and joinUnits, join pairs with a slash, and write the result through
 * ViewUtils.setTextSafe.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import app.menu.items.IndexedText;
import app.res.ResourceIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.units.LengthUnit;
import app.data.model.DebugLog;
import app.core.StringUtils;

import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

public final class UiScDevicesOvItemDescriptionItemView extends ViewBase
{
	private	static final int[]	styleAttrs	= ResourceIds.UiScDevicesOvItemDescriptionItemView;

	private		TextView						titleView		= null;
	private		TextView						valueView		= null;
	private		String							defaultTitle	= null;

	public UiScDevicesOvItemDescriptionItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		applyAttributes(obtainAttributes(attrs, styleAttrs));
	}
	/**
	 * For creating the view in code; default attribute values are applied instead of XML ones.
	 */
	public UiScDevicesOvItemDescriptionItemView(Context context)
	{
		super(context);

		applyAttributes(obtainDefaultAttributes(styleAttrs));
	}

	private final void applyAttributes(TypedArray attrs)
	{
		defaultTitle = null;

		if (attrs != null)
		{
			try {
				// Walks only the attributes actually set, so an absent title leaves defaultTitle
				// null.
				for (int i = 0, e = attrs.getIndexCount(); i < e; ++i)
				{
					int attr = attrs.getIndex(i);

					if (attr == ResourceIds.UiScDevicesOvItemDescriptionItemView_title)	{
						defaultTitle	= attrs.getString(attr);
					}
					else	{
						if (DebugLog.enabled) DebugLog.log(this, "Unhandled Index: "+attr);
					}
				}
			} finally {
				attrs.recycle();
			}
		}
		// Gives the layout editor a visible title when none was set.
		if (defaultTitle == null && isInEditMode())	{
			defaultTitle	= getResString(StringIds.description_item_preview_title);
		}

		titleView			= (TextView)findChildView(ViewIds.description_item_title);
		valueView			= (TextView)findChildView(ViewIds.description_item_value);

		ViewUtils.setTextSafe(titleView, defaultTitle);
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	private final String formatValue(double value, int precision, String unit, boolean showZero)
	{
		// With the flag set, a zero becomes the empty_value placeholder instead of a number; other
		// values are formatted with the given precision, followed by the unit after a space if a
		// unit is given.
		if (showZero && value == 0)	{
			return(getResString(StringIds.empty_value));
		}
		String			buffer	= StringUtils.formatDouble(value, precision, true);

		return StringUtils.isEmpty(unit) ? buffer : (buffer + " " + unit);
	}

	private final String formatIntValue(int count, String unit, boolean showZero)
	{
		if (showZero && count == 0)	{
			return(getResString(StringIds.empty_value));
		}
		String			buffer	= StringUtils.formatInt(count);

		return StringUtils.isEmpty(unit) ? buffer : (buffer + " " + unit);
	}

	private final String joinUnits(String rawUnit, String resultUnit, boolean showZero)
	{
		// The first argument is a ready text here: e.g. "12" and "l" give "12 l", "12" and an
		// empty unit give "12", and an empty first text gives the placeholder or an empty string,
		// depending on the flag.
		if (StringUtils.isEmpty(rawUnit))	return showZero ? getResString(StringIds.empty_value) : "";
		if (StringUtils.isEmpty(resultUnit))	return(rawUnit);

		return(rawUnit + " " + resultUnit);
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	@Override
	protected final int getLayoutId()	{
		return LayoutIds.ui_sc_devices_ov_item_description_item_view;
	}

	public final void setValueWithSecondary(double rawAmount, int precision, String rawUnit, boolean zeroIsEmpty, String resultAmount, String resultUnit, boolean resultEmptyIfZero)
	{
		String	left	= formatValue(rawAmount, precision, rawUnit, zeroIsEmpty);
		String	right	= joinUnits(resultAmount, resultUnit, resultEmptyIfZero);

		// The result reads left/right: the formatted amount, a slash, then the joined text.
		ViewUtils.setTextSafe(valueView, left+"/"+right);
	}
	public final void setPairValue(double leftAmount, int leftPrecision, String leftUnit, boolean leftEmptyIfZero, double rightAmount, int rightPrecision, String rightUnit, boolean rightEmptyIfZero)
	{
		String	left	= formatValue(leftAmount, leftPrecision, leftUnit, leftEmptyIfZero);
		String	right	= formatValue(rightAmount, rightPrecision, rightUnit, rightEmptyIfZero);

		ViewUtils.setTextSafe(valueView, left+"/"+right);
	}
	public final void setDoubleValue(double amount, int precision, String unit, boolean emptyIfZero)	{
		ViewUtils.setTextSafe(valueView, formatValue(amount, precision, unit, emptyIfZero));
	}
	public final void setIntValue(int count, String unit, boolean emptyIfZero)	{
		ViewUtils.setTextSafe(valueView, formatIntValue(count, unit, emptyIfZero));
	}
	public final void setAdditionalTitleText(String appendix)
	{
		// E.g. defaultTitle "Flow" and appendix "2" give "Flow (2)"; with no defaultTitle the
		// appendix is shown alone.
		if (StringUtils.isEmpty(appendix))	appendix	= defaultTitle;		// "es ist kein Anhang da"
		else if (!StringUtils.isEmpty(defaultTitle))	{
			appendix						= defaultTitle+" ("+appendix+")";
		}

		ViewUtils.setTextSafe(this.titleView, appendix);
	}
	public final void setItem(int title)
	{
		ViewUtils.setTextResource(this.titleView, title);
		// Makes a title-only row by hiding the value line; setItem(IndexedText) shows it again.
		ViewUtils.setVisibilityState(this.valueView, false);
	}
	public final void setItem(IndexedText value)
	{
		ViewUtils.setVisibilityState(this.valueView, true);

		// A null item passes resource id 0 and null text.
		ViewUtils.setTextResource(this.titleView, (value == null) ? 0 : value.getIndex());
		ViewUtils.setTextSafe(this.valueView, (value == null) ? null : value.getText());
	}
	public final void setTypedValue(int amount, boolean onlyValueIfNotZero)
	{
		// Converts the amount into the length unit chosen for this view's context and appends that
		// unit's string; zero is then handled by onlyValueIfNotZero as in formatIntValue.
		LengthUnit unit = LengthUnit.of(this);
		String unitString = getResString(unit.getUnitRes());
		setIntValue(unit.toDisplay(amount), unitString, onlyValueIfNotZero);
	}
}
