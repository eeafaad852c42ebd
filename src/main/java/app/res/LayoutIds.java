/*
 * Integer layout resource id constants, plus one attribute id read from the generated R class.
 */
package app.res;

import app.R;

public final class LayoutIds {

	public static final int LAYOUT_1 = 2130968767;
	public static final int LAYOUT_2 = 2130968824;
	public static final int LAYOUT_3 = 2130968843;
	public static final int LAYOUT_4 = 2130969252;

	public static final int csActionListSimpleStyle = R.attr.csActionListSimpleStyle;
}
