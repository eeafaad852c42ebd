/*
 * A concrete FloatRange that can be created from a Parcel through its creator. Its two factories
 * build a range of count values from start in steps of step. The first passes digits and grouping
 * to configureFloat. The second hands configure a formatter the caller has already built.
 */
package app.format.field;

import android.os.Parcelable;

import app.format3.FloatFormatter;
import app.model.ParcelLoadable;
import app.widget.range.base.FloatRange;

public final class FloatRangeField extends FloatRange {

    public static final Parcelable.Creator<FloatRangeField> CREATOR = new ParcelLoadable.LoadableCreator<FloatRangeField>() {

        @Override
        public final FloatRangeField[] newArray(int size) {
            return new FloatRangeField[size];
        }

        @Override
        protected final FloatRangeField newInstance() {
            return new FloatRangeField();
        }

    };

    /**
     * Digits and grouping are passed on to configureFloat, and it decides how they shape the
     * labels.
     */
    public static final FloatRangeField createRange(float start
            , float step
            , int count
            , int digits, boolean grouped
    ) {
        FloatRangeField range = new FloatRangeField();
        range.configureFloat(start, step, count, digits, grouped);
        return range;
    }

    /**
     * The formatter must also be Parcelable, so it can be written out with the range.
     */
    public static final <Formatter extends FloatFormatter & Parcelable>
        FloatRangeField createFormatted(float start, float step, int count, Formatter formatter) {
        FloatRangeField range = new FloatRangeField();
        range.configure(start, step, count, formatter);
        return range;
    }

}
