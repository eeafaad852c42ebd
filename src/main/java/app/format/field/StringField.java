/*
 * A range over a fixed set of strings, where each label is the stored string itself. StringValues
 * keeps the strings as the caller's List or String array. Writing to a parcel turns a list into an
 * array, and reading restores an array. The count is always taken from the length of whatever was
 * supplied.
 */
package app.format.field;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.ArrayUtils;
import app.core.ListUtils;
import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.model.ParcelWritable;
import app.widget.range.base.BaseRange;

import java.util.List;

public final class StringField extends BaseRange {

    public static final Parcelable.Creator<StringField> CREATOR = new ParcelLoadable.LoadableCreator<StringField>() {

        @Override
        public final StringField[] newArray(int size) {
            return new StringField[size];
        }

        @Override
        protected final StringField newInstance() {
            return new StringField();
        }

    };

    private final StringValues values = new StringValues();

    private final void setArray(String[] values) {
        // The count is set from the array length before the array is stored.
        setCount(ArrayUtils.lengthOfObjects(values));
        this.values.setArray(values);
    }

    public static final StringField create(List<String> strings) {
        StringField result = new StringField();
        // The list is stored as given.
        result.setList(strings);
        return result;
    }

    public static final StringField ofArray(String... strings) {
        StringField result = new StringField();
        result.setArray(strings);
        return result;
    }

    private final void setList(List<String> values) {
        setCount(ListUtils.size(values));
        this.values.setList(values);
    }

    @Override
    public final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.values.readFrom(in);
    }

    @Override
    protected final String formatLabel(Context context, int position) {
        // No formatting happens here: the label is the stored string, and it can be null.
        final String value = values.valueAt(position);
        return value;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        this.values.writeToParcel2(out);
    }

    //// local

    private final static class StringValues implements ParcelWritable {

        private String[] array = null;
        private List<String> list = null;

        public StringValues() {
            super();
        }

        final String valueAt(int index) {
            String result;
            if(this.array != null) {
                // The cast is needed because getObjectOrDefault returns Object. null is passed as
                // the default.
                result = (String) ArrayUtils.getObjectOrDefault(array, index, null);
            }
            else {
                List<String> values = this.list;
                if(values != null) {
                    result = ListUtils.getOrDefault(values, index, null);
                }
                else {
                    // With neither an array nor a list, the label is null.
                    result = null;
                }
            }
            return result;
        }

        public final void readFrom(Parcel in) {
            // Reading always yields an array and clears any list.
            this.array = ParcelUtils.readStringArray(in);
            this.list = null;
        }

        final void setList(List<String> values) {
            array = null;
            list = values;
        }

        final void setArray(String[] values) {
            list = null;
            array = values;
        }

        @Override
        public final void writeToParcel2(Parcel out) {
            if(array == null) {
                // The first write converts the list to an array and drops the list. Later reads
                // then come from the array.
                array = ListUtils.toStringArray(list);
                list = null;
            }
            ParcelUtils.writeStringArray(out, array);
        }

    }

}
