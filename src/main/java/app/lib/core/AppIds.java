package app.lib.core;

import app.R;

/**
 * Default resources of the permission request: its dialog texts, theme and extra key.
 */
public final class AppIds {
    public static final int DEFAULT_EXTRA = R.id.permission_extra;
    public static final int DEFAULT_MESSAGE_ID = R.string.permission_message;
    public static final int DEFAULT_REQUEST_CODE = R.string.permission_rationale;
    public static final int DEFAULT_THEME_ID = R.style.DefaultDialog;
    public static final int DEFAULT_TITLE_ID = R.string.permission_title;
}
