package app.resources.ids;

import app.R;

/**
 * String resource ids of page titles.
 */
public final class TitleIds {
    public static final int REPORT_TITLE = R.string.REPORT_TITLE;
    public static final int settings = R.string.settings;
}
