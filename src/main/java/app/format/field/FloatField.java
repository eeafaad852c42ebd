/*
 * A range over an explicit set of floats, each labelled by a parcelable FloatFormatter.
 * FloatValues holds the numbers either as the caller's List or as a float array. Writing to a
 * parcel turns the list into an array, and reading always restores an array, so the parcel carries
 * a float array and then a nullable formatter. The count is set from the list size when values are
 * supplied.
 */
package app.format.field;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.ArrayUtils;
import app.core.ListUtils;
import app.data.model.ParcelUtils;
import app.format3.FloatFormatter;
import app.model.ParcelLoadable;
import app.model.ParcelWritable;
import app.widget.range.base.BaseRange;

import java.util.List;

public final class FloatField extends BaseRange {

    public static final Parcelable.Creator<FloatField> CREATOR = new ParcelLoadable.LoadableCreator<FloatField>() {

        @Override
        public final FloatField[] newArray(int size) {
            return new FloatField[size];
        }

        @Override
        protected final FloatField newInstance() {
            return new FloatField();
        }

    };

    private final FloatValues values = new FloatValues();
    private FloatFormatter formatter;

    private final <Formatter extends FloatFormatter & Parcelable> void setFormatterAndValues(Formatter formatter, List<Float> values) {
        // The count is taken from the list size before the list is stored.
        setCount(ListUtils.size(values));
        this.formatter = formatter;
        this.values.setList(values);
    }

    public static final FloatField createFromFloats(int digits, boolean grouped, boolean trimmed, List<Float> values) {
        // grouped picks the scaled formatter over the fixed one, and trimmed false switches it to
        // untrimmed output.
        FloatFormatter.FloatFormatterBase formatter = FloatFormatter.FloatFormatterFactory.createFormatterTrim(grouped, digits, trimmed);
        return createWithFormatter(formatter, values);
    }

    public static final <Formatter extends FloatFormatter & Parcelable>
        FloatField createWithFormatter(Formatter formatter, List<Float> values) {
        final FloatField field = new FloatField();
        field.setFormatterAndValues(formatter, values);
        return field;
    }

    @Override
    public final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.values.readFrom(in);
        // Read order matches writeToParcel: values first, then the nullable formatter.
        this.formatter = (FloatFormatter) ParcelUtils.readNullableParcelable(in);
    }

    @Override
    protected final String formatLabel(Context context, int position) {
        FloatFormatter f = formatter;
        if(f == null) {
            // Without a formatter the label is null. IntField, by contrast, falls back to the bare
            // number.
            return null;
        }
        float value = values.valueAt(position);
        String result = f.format(context, value);
        return result;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        this.values.writeToParcel2(out);
        ParcelUtils.writeNullableParcelable(out, (Parcelable) this.formatter);
    }

    //// local

    private final static class FloatValues implements ParcelWritable {

        /**
         * A boxed zero shared by every instance as the default passed to the lookups.
         */
        private static final Float zero = Float.valueOf(0f);
        private float[] array = null;
        private List<Float> list = null;

        public FloatValues() {
            super();
        }

        final float valueAt(int index) {
            float result = 0f;
            if(array != null) {
                // The array takes priority whenever it is set. Zero is passed as the default for
                // this lookup.
                result = ArrayUtils.getFloatOrDefault(array, index, zero);
            }
            else {
                List<Float> values = this.list;
                if(values != null) {
                    result = ListUtils.getOrDefault(values, index, zero);
                }
            }
            return result;
        }

        public final void readFrom(Parcel in) {
            this.array = ParcelUtils.readFloatArray(in);
            this.list = null;
        }

        final void setList(List<Float> values) {
            array = null;
            list = values;
        }

        @Override
        public final void writeToParcel2(Parcel out) {
            // The first write converts the list to an array and drops the list. This mutates the
            // holder, so every later valueAt reads from the array.
            if(array == null) {
                float[] values = ListUtils.toFloatArray(list);
                array = values;
                list = null;
            }
            ParcelUtils.writeFloatArray(out, array);
        }

    }

}
