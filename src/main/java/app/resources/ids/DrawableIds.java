/*
 * Re-exports resource ids, mostly drawables, from the generated R class as static fields. The
 * descriptively named fields match their drawable, while the short-named fields, cs_row_arrow and
 * PRIMARY point at resources with other names, and not every field here is a drawable id. The
 * initializer is therefore the reference for which resource a field loads.
 */
package app.resources.ids;

import app.R;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
    public static final int a = R.array.valve_actions;
    public static final int area_border_frame = R.drawable.area_border_frame;
    public static final int area_border_plain = R.drawable.area_border_plain;
    public static final int b = R.array.valve_actions;
    public static final int category_high = R.drawable.category_high;
    public static final int category_low = R.drawable.category_low;
    public static final int category_mid = R.drawable.category_mid;
    public static final int category_off = R.drawable.category_off;
    /**
     * Points at the cfg_icon_arrow_right drawable, whose name differs from the field.
     */
    public static final int cs_row_arrow = R.drawable.cfg_icon_arrow_right;
    public static final int d = R.drawable.button_background_primary;
    public static final int defaultIcon = R.drawable.default_icon;
    public static final int e = R.drawable.button_background_secondary;
    public static final int ic_collapsed = R.drawable.ic_collapsed;
    public static final int ic_expanded = R.drawable.ic_expanded;
    public static final int n = R.drawable.ic_bluetooth_active;
    /**
     * The pipes fields come as left and right, start, mid and flipped variants, each mapping to
     * the drawable of the same name.
     */
    public static final int pipes_left_mid = R.drawable.pipes_left_mid;
    public static final int pipes_left_start = R.drawable.pipes_left_start;
    public static final int pipes_left_start_flipped = R.drawable.pipes_left_start_flipped;
    public static final int pipes_right_mid = R.drawable.pipes_right_mid;
    public static final int pipes_right_start = R.drawable.pipes_right_start;
    public static final int pipes_right_start_flipped = R.drawable.pipes_right_start_flipped;
    public static final int PRIMARY = R.drawable.image_primary;
    public static final int row_background = R.drawable.row_background;
}
