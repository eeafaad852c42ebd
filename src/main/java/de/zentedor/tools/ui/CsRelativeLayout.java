/*
 * Plain RelativeLayout subclass with no added behaviour; each constructor forwards its arguments
 * unchanged to the matching platform constructor.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout of the project's layouts.
 */
public class CsRelativeLayout extends RelativeLayout {
	public CsRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Layout inflation from XML calls this constructor with the parsed attributes.
	 */
	public CsRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
