package de.zentedor.tools.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.StringUtils;

/**
 * Text view that shows a value followed by an optional unit, or HTML text.
 */
public class CsTextView extends TextView {
	private String value = null;
	private String unit = null;

	public CsTextView(Context context) {
		super(context);
	}

	public CsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/* Shows the value, followed by the unit after a space when both are set. */
	private final void showValue() {
		setText(StringUtils.isNotEmpty(this.unit) && StringUtils.isNotEmpty(this.value) ? (this.value + " " + this.unit) : this.value);
	}

	public final void setValue(String value) {
		this.value = value;

		showValue();
	}

	public final void setValue(int value) {
		setValue(Integer.toString(value));
	}

	/**
	 * Returns the value last set, without the unit.
	 */
	public final String getValue() {
		return this.value;
	}

	public final void setUnit(String unit) {
		this.unit = unit;

		showValue();
	}

	/**
	 * Shows HTML text; null shows nothing.
	 */
	public final void setHtml(String html) {
		this.value = html;

		setText((html == null) ? null : Html.fromHtml(html));
	}
}
