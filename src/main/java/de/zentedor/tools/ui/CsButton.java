package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import app.core.StringUtils;

/**
 * Button that shows a value followed by an optional unit.
 */
public class CsButton extends Button {
	private String value = null;
	private String unit = null;

	public CsButton(Context context) {
		super(context);
	}

	public CsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CsButton(Context context, AttributeSet attrs, int defStyleAttr) {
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

	public final void setUnit(String unit) {
		this.unit = unit;

		showValue();
	}
}
