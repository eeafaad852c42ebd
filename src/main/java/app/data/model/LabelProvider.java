package app.data.model;

import android.content.Context;

/**
 * Labels by index, taken from a string array resource or from a given array. OptionSet supplies
 * its labels from its own resources and items.
 */
public class LabelProvider {
    private int arrayResId = 0;
    private String[] labels = null;

    /**
     * Takes the labels from a string array resource; 0 gives no labels.
     */
    public final LabelProvider fromResource(int arrayResId) {
        this.arrayResId = arrayResId;
        this.labels = null;
        return this;
    }

    public final LabelProvider fromArray(String[] labels) {
        this.arrayResId = 0;
        this.labels = labels;
        return this;
    }

    protected String[] labelsOf(Context context) {
        return (this.labels != null) ? this.labels
                : ((this.arrayResId != 0) ? context.getResources().getStringArray(this.arrayResId) : null);
    }

    public final int getCount(Context context) {
        final String[] values = labelsOf(context);
        return (values == null) ? 0 : values.length;
    }

    /**
     * Returns null for an index outside the labels.
     */
    public final String getLabel(Context context, int index) {
        final String[] values = labelsOf(context);
        return ((values != null) && (index >= 0) && (index < values.length)) ? values[index] : null;
    }
}
