/*
 * Labels indices with enum constants, held either as a stored array or as a list from
 * ListUtils.copyList, and leaves the text to the subclass's formatEnum. The enum class name is
 * parceled before the constants so that readFromParcel can rebuild them by name. After a read the
 * values are always in list form.
 */
package app.widget.range.base;

import android.content.Context;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ArrayUtils;
import app.core.ListUtils;
import app.data.model.ClassNames;
import app.data.model.ParcelUtils;

import java.util.List;

public abstract class EnumRange extends BaseRange {
    /**
     * valueAt reads this list when it is present, otherwise valueArray; each setter clears the
     * other field.
     */
    private List<Enum<?>> values = null;
    @Nullable
    private Enum<?>[] valueArray = null;

    private String enumName = null;

    @Nullable
    private Enum<?> valueAt(int position) {
        return (Enum<?>) (this.values != null ? ListUtils.getElementAt(this.values, position) : ArrayUtils.getObjectOrNull(this.valueArray, position));
    }

    @Override
    public final void readFromParcel(Parcel source) {
        super.readFromParcel(source);

        // A null name means no constants were written, so the read leaves both holders null.
        this.enumName = ParcelUtils.readString(source);
        this.valueArray = null;
        this.values = this.enumName != null ? ParcelUtils.readEnumListByName(source, this.enumName) : null;
    }

    @Override
    protected final String formatLabel(Context context, int index) {
        final Enum<?> value = this.valueAt(index);
        if (value == null) return null;
        return this.formatEnum(context, value);
    }

    protected abstract String formatEnum(Context context, Enum<?> value);

    /**
     * Keeps the given array reference itself and sets count to the array's length.
     */
    protected final <E extends Enum<E>> void setEnumArray(@NonNull Class<E> clazz, @NonNull E[] values) {
        this.enumName = ClassNames.nameOf(clazz);

        this.values = null;
        this.valueArray = values;
        super.setCount(ArrayUtils.lengthOfObjects(values));
    }

    /**
     * Writes constants only when a class name is set, which matches the condition in
     * readFromParcel.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        ParcelUtils.writeString(dest, this.enumName);
        if (this.enumName != null) {
            if (this.values != null) {
                ParcelUtils.writeEnumList(dest, this.values);
            } else {
                ParcelUtils.writeEnumArray(dest, this.valueArray);
            }
        }
    }

    protected final <E extends Enum<E>> void setEnumList(@NonNull Class<E> clazz, @NonNull List<E> values) {
        this.enumName = ClassNames.nameOf(clazz);

        this.values = ListUtils.copyList(values);
        this.valueArray = null;
        super.setCount(ListUtils.sizeOf(values));
    }
}
