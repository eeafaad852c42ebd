/*
 * Re-exports dimension resource ids from the generated R class as static fields, each named after
 * the dimension it points at, so layout code reads margins, paddings, image sizes and chart label
 * metrics through this class.
 */
package app.resources.ids;

import app.R;

/**
 * Dimension resource ids.
 */
public final class DimenIds {
    public static final int chart_label_offset = R.dimen.chart_label_offset;
    public static final int chart_label_size = R.dimen.chart_label_size;
    public static final int headerLogoPaddingVertical = R.dimen.headerLogoPaddingVertical;
    public static final int image_width = R.dimen.image_width;
    public static final int imageMaxHeight = R.dimen.imageMaxHeight;
    public static final int list_padding = R.dimen.list_padding;
    public static final int page_margin = R.dimen.page_margin;
    public static final int page_padding = R.dimen.page_padding;
    public static final int photo_thumbnail_size = R.dimen.photo_thumbnail_size;
    public static final int row_horizontal_padding = R.dimen.row_horizontal_padding;
}
