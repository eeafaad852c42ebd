/*
 * Stores a color either as a literal color int or as a color resource id, with mode saying which.
 * resolve returns the literal unchanged, or looks the resource up through ViewUtils.getColor with
 * the given Context.
 */
package app.ui.value;

import android.content.Context;

import de.zentedor.tools.ui.ViewUtils;

public final class ColorValue {

    private static final int MODE_LITERAL = 0;
    private static final int MODE_RESOURCE = 1;

    private final int value;
    private final int mode;

    private ColorValue(int value, int mode) {
        this.value = value;
        this.mode = mode;
    }

    public static final ColorValue ofResource(int resId) {
        return new ColorValue(resId, MODE_RESOURCE);
    }

    public static final ColorValue ofLiteral(int color) {
        return new ColorValue(color, MODE_LITERAL);
    }

    /**
     * The default branch serves MODE_LITERAL and returns the stored int unchanged.
     */
    public final int resolve(Context context) {
        switch (mode) {
            case MODE_RESOURCE: {
                return ViewUtils.getColor(context, value);
            }
            default: {
                return value;
            }
        }
    }
}
