/*
 * Image view that adds no behaviour of its own; each constructor passes its arguments unchanged to
 * the matching ImageView constructor.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the project's layouts.
 */
public class CsImageView extends ImageView {
	public CsImageView(Context context) {
		super(context);
	}

	public CsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The style attribute supplies defaults for attributes the layout leaves unset.
	 */
	public CsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
