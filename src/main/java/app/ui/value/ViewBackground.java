/*
 * Describes how to set a View's background: as a literal color, as a color resource id resolved
 * against the view's Context, or as an id passed to ViewUtils.setBackgroundResource. apply does
 * nothing for a null view.
 */
package app.ui.value;

import android.view.View;

import de.zentedor.tools.ui.ViewUtils;

public final class ViewBackground {

    private static final int MODE_COLOR_LITERAL = 0;
    private static final int MODE_COLOR_RESOURCE = 1;
    private static final int MODE_RESOURCE = 2;

    private final int value;
    private final int mode;

    private ViewBackground(int value, int mode) {
        this.value = value;
        this.mode = mode;
    }

    /**
     * Stores the id in MODE_RESOURCE, which apply hands to ViewUtils.setBackgroundResource.
     */
    public static final ViewBackground ofAttribute(int resId) {
        return new ViewBackground(resId, MODE_RESOURCE);
    }

    public static final ViewBackground ofColorResource(int colorResId) {
        return new ViewBackground(colorResId, MODE_COLOR_RESOURCE);
    }

    public static final ViewBackground ofColorLiteral(int color) {
        return new ViewBackground(color, MODE_COLOR_LITERAL);
    }

    /**
     * The default branch serves MODE_RESOURCE. Color resources are resolved with the view's own
     * Context when apply runs.
     */
    public final void apply(View view) {
        if (view != null) {
            switch (mode) {
                case MODE_COLOR_LITERAL: {
                    view.setBackgroundColor(value);
                    break;
                }
                case MODE_COLOR_RESOURCE: {
                    view.setBackgroundColor(ViewUtils.getColor(view.getContext(), value));
                    break;
                }
                default: {
                    ViewUtils.setBackgroundResource(value, view);
                }
            }
        }
    }
}
