/*
 * Builds a compound view from the layout returned by getLayoutId, holding a title text view and a
 * checkbox. The title comes from a styled attribute read once in the constructor, and callers read
 * and set the checked state through two null-guarded accessors.
 */
package de.zentedor.syr.connect.water.softening.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import app.resources.ids.StyleAttrs;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewBase;

public class UiWaterSofteningInvShTextPlusCheckboxView extends ViewBase {

    private static final int[] ATTRS = StyleAttrs.textPlusCheckboxView;

    private CsTextView textView;
    private CheckBox checkBox;

    public UiWaterSofteningInvShTextPlusCheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute array may be null; initViews handles that case and takes over recycling
        // the array.
        final TypedArray typedArray = obtainAttributes(attrs, ATTRS);
        initViews(typedArray);
    }

    private void initViews(TypedArray typedArray) {
        this.textView = (CsTextView) findView(ViewIds.textPlusCheckboxTitle);
        this.checkBox = (CheckBox) findView(ViewIds.textPlusCheckboxCheckbox);
        final String title;
        // Recycling sits in a finally block so the TypedArray is released even if getString
        // throws.
        try {
            title = (typedArray != null) ? typedArray.getString(StyleAttrs.textPlusCheckboxViewTitle) : null;
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        // With no title attribute, the text view keeps whatever text the layout gives it.
        if (title != null) {
            setTitle(title);
        }
    }

    private void setTitle(String title) {
        CsTextView view = this.textView;
        if (view != null) {
            view.setValue(title);
        }
    }

    public final boolean getCheckedStatus() {
        CheckBox checkBox = this.checkBox;
        // Reports false when the checkbox was not found in the layout, not only when it is
        // unchecked.
        return (checkBox != null) && checkBox.isChecked();
    }

    @Override
    protected int getLayoutId() {
        return ViewIds2.textPlusCheckboxLayout;
    }


    /**
     * Silently does nothing when the checkbox view could not be found.
     */
    public final void setCheckedStatus(boolean checked) {
        CheckBox checkBox = this.checkBox;
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }
}
