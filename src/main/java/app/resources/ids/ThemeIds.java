/*
 * Holds two theme resource ids as fixed integer constants.
 */
package app.resources.ids;

public final class ThemeIds {

    public static final int THEME_7F12000C = 2131886092;
    public static final int THEME_7F120011 = 2131886097;
}
