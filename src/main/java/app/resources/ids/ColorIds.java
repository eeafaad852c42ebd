/*
 * Re-exports colour resource ids from the generated R class as static fields. Several one-letter
 * fields point at resources whose names differ from the field, so the initializer, not the field
 * name, tells which colour a caller gets.
 */
package app.resources.ids;

import app.R;

/**
 * Colour resource ids.
 */
public final class ColorIds {
    /**
     * Points at salt_chart_primary, and b at salt_chart_secondary; a search by resource name finds
     * these only through the initializer.
     */
    public static final int a = R.color.salt_chart_primary;
    public static final int area_content_background = R.color.area_content_background;
    public static final int b = R.color.salt_chart_secondary;
    public static final int barColorPrimary = R.color.barColorPrimary;
    public static final int barColorSecondary = R.color.barColorSecondary;
    public static final int chart_line = R.color.chart_line;
    public static final int chartPrimary = R.color.chartPrimary;
    public static final int chartSecondary = R.color.chartSecondary;
    public static final int cold = R.color.cold;
    public static final int g = R.color.status_ok;
    public static final int headerButtonText = R.color.headerButtonText;
    public static final int i = R.color.status_offline;
    public static final int j = R.color.status_attention;
    public static final int l = R.color.status_unknown;
    public static final int list_item_text = R.color.list_item_text;
    public static final int pieColorPrimary = R.color.pieColorPrimary;
    public static final int pieColorSecondary = R.color.pieColorSecondary;
    public static final int warm = R.color.warm;
}
