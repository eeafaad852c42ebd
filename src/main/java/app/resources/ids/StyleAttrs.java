package app.resources.ids;

import app.R;

/**
 * Styleable attribute arrays and their indices.
 */
public final class StyleAttrs {
    public static final int[] textPlusCheckboxView = R.styleable.TextPlusCheckboxView;
    public static final int textPlusCheckboxViewTitle = R.styleable.TextPlusCheckboxView_title;
}
