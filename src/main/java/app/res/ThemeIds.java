/*
 * Fixed style resource ids, plus two read from the generated R style class.
 */
package app.res;

import app.R;

public final class ThemeIds {

	public static final int THEME_1 = 2131755239;
	public static final int THEME_2 = 2131755242;

	public static final int defaultDialog = R.style.DefaultDialog;
	public static final int plainDialog = R.style.PlainDialog;
}
