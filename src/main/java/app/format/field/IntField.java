/*
 * A range over an explicit set of ints, each labelled by a parcelable IntFormatter. IntValues
 * keeps the numbers as the caller's List or int array. Writing to a parcel converts a list to an
 * array, and reading restores an array. The count always comes from the length of whatever was
 * supplied. The ofInts and ofList factories use PlainIntFormatter, so their labels are
 * Integer.toString of each value.
 */
package app.format.field;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.ArrayUtils;
import app.core.ListUtils;
import app.data.model.ParcelUtils;
import app.format3.IntFormatter;
import app.model.ParcelLoadable;
import app.model.ParcelWritable;
import app.widget.range.base.BaseRange;

import java.util.List;

public final class IntField extends BaseRange {

    public static final Parcelable.Creator<IntField> CREATOR = new ParcelLoadable.LoadableCreator<IntField>() {

        @Override
        public final IntField[] newArray(int size) {
            return new IntField[size];
        }

        @Override
        protected final IntField newInstance() {
            return new IntField();
        }

    };

    private final IntValues values = new IntValues();
    private IntFormatter formatter;

    public static final <Formatter extends IntFormatter & Parcelable> IntField createWithList(Formatter formatter, List<Integer> values) {
        final IntField field = new IntField();
        field.setFormatterAndList(formatter, values);
        return field;
    }

    /**
     * The varargs parameter allows calls such as createWithArray(f, 1, 5, 10), and the resulting
     * array is stored as given.
     */
    public static final <Formatter extends IntFormatter & Parcelable> IntField createWithArray(Formatter formatter, int... values) {
        final IntField field = new IntField();
        field.setFormatterAndArray(formatter, values);
        return field;
    }

    /**
     * For example, ofInts(3, 7) gives two rows labelled "3" and "7".
     */
    public static final IntField ofInts(int... values) {
        final IntFormatter.PlainIntFormatter formatter = new IntFormatter.PlainIntFormatter();
        return createWithArray(formatter, values);
    }

    public static final IntField ofList(List<Integer> values) {
        final IntFormatter.PlainIntFormatter formatter = new IntFormatter.PlainIntFormatter();
        return createWithList(formatter, values);
    }

    private final <Formatter extends IntFormatter & Parcelable> void setFormatterAndList(Formatter formatter, List<Integer> values) {
        // The count is set from the list size, and the formatter is stored last.
        setCount(ListUtils.size(values));
        this.values.setList(values);
        this.formatter = formatter;
    }

    private final <Formatter extends IntFormatter & Parcelable> void setFormatterAndArray(Formatter formatter, int... values) {
        // The count comes from ArrayUtils.lengthOfInts applied to the varargs array.
        setCount(ArrayUtils.lengthOfInts(values));
        this.values.setArray(values);
        this.formatter = formatter;
    }

    @Override
    public final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.values.readFrom(in);
        // The formatter is read after the values, matching writeToParcel.
        this.formatter = (IntFormatter) ParcelUtils.readNullableParcelable(in);
    }

    @Override
    protected final String formatLabel(Context context, int position) {
        int value = values.valueAt(position);
        // Without a formatter the label is the bare decimal number.
        return formatter != null ? formatter.format(context, value) : "" + value;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        this.values.writeToParcel2(out);
        ParcelUtils.writeNullableParcelable(out, (Parcelable) this.formatter);
    }

    //// local

    private final static class IntValues implements ParcelWritable {

        /**
         * A boxed zero shared by every instance as the default passed to the lookups.
         */
        private static final Integer zero = Integer.valueOf(0);
        private int[] array = null;
        private List<Integer> list = null;

        public IntValues() {
            super();
        }

        final int valueAt(int index) {
            int result = 0;
            if(array != null) {
                // The array takes priority over the list, and zero is passed as the default for
                // this lookup.
                result = ArrayUtils.getIntOrDefault(array, index, zero);
            }
            else {
                List<Integer> values = this.list;
                if(values != null) {
                    result = ListUtils.getOrDefault(values, index, zero);
                }
            }
            return result;
        }

        public final void readFrom(Parcel in) {
            this.array = ParcelUtils.readIntArray(in);
            this.list = null;
        }

        final void setList(List<Integer> values) {
            array = null;
            list = values;
        }

        /**
         * Assigns the caller's array reference directly, so later changes the caller makes to that
         * array show through in the labels.
         */
        final void setArray(int[] values) {
            list = null;
            array = values;
        }

        @Override
        public final void writeToParcel2(Parcel out) {
            if(array == null) {
                // The first write replaces the list with an array copy and drops the list. From
                // then on valueAt reads the array.
                int[] values = ListUtils.toIntArray(list);
                array = values;
                list = null;
            }
            ParcelUtils.writeIntArray(out, array);
        }

    }

}
