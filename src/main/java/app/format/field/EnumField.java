/*
 * A range over enum constants whose labels are string resources looked up by the id each constant
 * reports through Identified. The two factories differ only in whether the constants arrive as a
 * List or an array, and both hand them to EnumRange along with the enum class.
 */
package app.format.field;

import android.content.Context;
import android.os.Parcelable;

import app.core.StringUtils;
import app.model.Identified;
import app.model.ParcelLoadable;
import app.widget.range.base.EnumRange;

import java.util.List;

public final class EnumField extends EnumRange {

    public static final Parcelable.Creator<EnumField> CREATOR = new ParcelLoadable.LoadableCreator<EnumField>() {

        @Override
        public final EnumField[] newArray(int size) {
            return new EnumField[size];
        }

        @Override
        protected final EnumField newInstance() {
            return new EnumField();
        }

    };

    /**
     * The bound T extends Enum<T> & Identified makes sure every constant passed in can supply a
     * resource id for formatEnum.
     */
    public static final <T extends Enum<T> & Identified> EnumField ofEnumList(Class<T> enumClass, List<T> enumList) {
        final EnumField result = new EnumField();
        result.setEnumList(enumClass, enumList);
        return result;
    }

    public static final <T extends Enum<T> & Identified> EnumField ofEnumArray(Class<T> enumClass, T[] enumArray) {
        final EnumField result = new EnumField();
        result.setEnumArray(enumClass, enumArray);
        return result;
    }

    @Override
    protected final String formatEnum(Context context, Enum<?> value) {
        String result = null;
        // A value that does not implement Identified gets a null label.
        if(value instanceof Identified) {
            result = StringUtils.getString(context, ((Identified)value).getId());
        }
        return result;
    }

}
