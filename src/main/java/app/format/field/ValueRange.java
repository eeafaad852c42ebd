/*
 * Maps a zero-based index to a display label, taking labels either from int values formatted
 * through StringUtils.getLabel or from a string-array resource. ValueRange hands every label,
 * reset, context and parcel call to one SourceSwitch, which holds at most one of its two sources
 * at a time. Loading values through ofList or ofValues sets the count from the number of values. A
 * resource source sets the count only when attachContext loads its array. Parcel data is the
 * BaseRange fields followed by a tag and the chosen source's data, read back in the same order.
 */
package app.format.field;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ArrayRes;

import app.core.ArrayUtils;
import app.core.ListUtils;
import app.core.StringUtils;
import app.widget.range.base.BaseRange;
import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.model.ParcelWritable;

import java.util.ArrayList;
import java.util.List;

public final class ValueRange extends BaseRange {
    /**
     * Every load, read and write goes through this one switch, so the two label sources never
     * coexist on a range.
     */
    private final SourceSwitch source = new SourceSwitch();

    /**
     * Stores the caller's list reference as it is. The count is fixed from the list's size at this
     * call, so later changes to the list's length do not change getCount.
     */
    public static final ValueRange ofList(List<Integer> values) {
        final ValueRange range = new ValueRange();
        range.loadList(values);
        return range;
    }

    /**
     * The varargs array is kept without a copy in this code, and count becomes its length; for
     * example ofValues(5, 10, 15) gives count 3.
     */
    public static final ValueRange ofValues(int... values) {
        final ValueRange range = new ValueRange();
        range.loadArray(values);
        return range;
    }

    private final void loadList(List<Integer> values) {
        this.source.loadList(this, values);
    }

    private final void loadArray(@NonNull int[] values) {
        this.source.loadArray(this, values);
    }

    /**
     * Must mirror writeToParcel: the base fields first, then the tagged source.
     */
    @Override
    public final void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.source.readFrom(source);
    }

    /**
     * newInstance supplies the empty range the loadable creator works on.
     */
    public static final Parcelable.Creator<ValueRange> CREATOR = new ParcelLoadable.LoadableCreator<ValueRange>() {
        @Nullable
        @Override
        protected final ValueRange newInstance() {
            return new ValueRange();
        }

        @NonNull
        @Override
        public final ValueRange[] newArray(int size) {
            return new ValueRange[size];
        }
    };

    @Override
    protected final String formatLabel(Context context, int index) {
        return this.source.labelFor(context, index);
    }

    /**
     * Clears only the resource label cache; labels already formatted from int values stay cached.
     */
    @Override
    public final void reset() {
        super.reset();
        this.source.clearCache();
    }

    /**
     * For a resource source this loads the string array and replaces the count with the array's
     * length. For int values nothing more happens here.
     */
    @Override
    public final void attachContext(@NonNull Context context) {
        super.attachContext(context);
        this.source.attachContext(context, this);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        this.source.writeToParcel2(dest);
    }

    /**
     * Invariant: at most one of intSource and resourceSource is non-null. A load clears the
     * resource source, and a parcel read rebuilds both fields from the tag.
     */
    private static final class SourceSwitch implements ParcelWritable {
        private ValueSource intSource = null;
        private ResourceSource resourceSource = null;

        /**
         * Returns null when neither source is set, for example after reading a tag other than 0 or
         * 1.
         */
        final String labelFor(Context context, int index) {
            if (this.intSource != null) return this.intSource.labelAt(context, index);
            if (this.resourceSource != null) return this.resourceSource.labelAt(context, index);
            return null;
        }

        final void clearCache() {
            if (this.resourceSource != null) {
                this.resourceSource.clearCache();
            }
        }

        final void attachContext(Context context, @NonNull ValueRange range) {
            if (this.resourceSource != null) {
                this.resourceSource.applyTo(context, range);
            }
        }

        // Tag: 0 = int values, 1 = string-array resource, anything else = empty
        public final void readFrom(Parcel source) {
            switch (ParcelUtils.readInt(source)) {
                case 0:
                    this.intSource = new ValueSource();
                    this.intSource.readFrom(source);
                    this.resourceSource = null;
                    break;

                case 1:
                    this.intSource = null;
                    this.resourceSource = new ResourceSource();
                    this.resourceSource.readFrom(source);
                    break;

                default:
                    this.intSource = null;
                    this.resourceSource = null;
                    break;
            }
        }

        /**
         * Reuses an existing ValueSource, whose loadList resets its cached labels, so a reload
         * never serves old labels.
         */
        final void loadList(@NonNull ValueRange range, List<Integer> values) {
            this.resourceSource = null;
            if (this.intSource == null) {
                this.intSource = new ValueSource();
            }
            this.intSource.loadList(range, values);
        }

        final void loadArray(@NonNull ValueRange range, @NonNull int[] values) {
            this.resourceSource = null;
            if (this.intSource == null) {
                this.intSource = new ValueSource();
            }
            this.intSource.loadArray(range, values);
        }

        @Override
        public final void writeToParcel2(Parcel dest) {
            if (this.intSource != null) {
                ParcelUtils.writeInt(dest, 0);
                this.intSource.writeToParcel2(dest);
            } else {
                if (this.resourceSource != null) {
                    ParcelUtils.writeInt(dest, 1);
                    this.resourceSource.writeToParcel2(dest);
                } else {
                    ParcelUtils.writeInt(dest, -1);
                }
            }
        }
    }

    /**
     * Created only when readFrom sees tag 1. Only the resource id is parceled; labels are reloaded
     * on the next lookup after a read or after clearCache.
     */
    private static final class ResourceSource implements ParcelWritable {
        @ArrayRes
        private int resId = 0;
        private String[] labels = null;

        /**
         * The first call fetches and caches the array. Later calls reuse it, even with a different
         * context, until clearCache.
         */
        private final String[] loadLabels(Context context) {
            if (this.labels == null) {
                this.labels = StringUtils.getStringArray(context, this.resId);
            }
            return this.labels;
        }

        final String labelAt(Context context, int position) {
            return ArrayUtils.getObjectOrNull(this.loadLabels(context), position);
        }

        final void clearCache() {
            this.labels = null;
        }

        /**
         * Forces the load so the range's count matches the array length; for example a five-item
         * array gives count 5.
         */
        final void applyTo(Context context, @NonNull ValueRange range) {
            final String[] labels = this.loadLabels(context);
            final int count = ArrayUtils.lengthOfObjects(labels);
            range.setCount(count);
        }

        public final void readFrom(Parcel source) {
            this.resId = ParcelUtils.readInt(source);
            this.labels = null;
        }

        @Override
        public final void writeToParcel2(Parcel dest) {
            ParcelUtils.writeInt(dest, this.resId);
        }
    }

    /**
     * Holds values either as an int array or as a list, with the other one null after a load or a
     * read. labels caches formatted strings by index.
     */
    private static final class ValueSource implements ParcelWritable {
        @Nullable
        private int[] values = null;
        @Nullable
        private List<Integer> list = null;
        private List<String> labels = null;

        /**
         * Builds the cache lazily as a list of nulls sized to the value count, then formats and
         * stores each label on its first request. For example, with values {5, 10}, labelAt(1)
         * yields [null, null] and then stores getLabel(10) at index 1. A position outside the list
         * returns null.
         */
        final String labelAt(Context context, int position) {
            if (this.labels == null) {
                this.labels = new ArrayList<>();
                final int count = this.values != null ? this.values.length : ((this.list != null) ? this.list.size() : 0);
                for (int i = 0; i < count; i++) {
                    this.labels.add(null);
                }
            }
            if (ListUtils.hasIndex(this.labels, position)) {
                final String currentLabel = this.labels.get(position);
                if (currentLabel != null) {
                    return currentLabel;
                }
                final int value;
                if (this.values != null) value = this.values[position];
                else if (this.list != null) value = this.list.get(position);
                else value = 0;
                final String label = StringUtils.getLabel(context, value);
                this.labels.set(position, label);
                return label;
            } else {
                return null;
            }
        }

        public final void readFrom(Parcel source) {
            this.values = ParcelUtils.readIntArray(source);
            this.list = null;
            this.labels = null;
        }

        /**
         * The count comes from the list now. Clearing labels stops stale strings from an earlier
         * load being returned.
         */
        final void loadList(@NonNull ValueRange range, List<Integer> values) {
            range.setCount(ListUtils.sizeOf(values));
            this.values = null;
            this.labels = null;
            this.list = values;
        }

        final void loadArray(@NonNull ValueRange range, @NonNull int[] values) {
            range.setCount(ArrayUtils.lengthOfInts(values));
            this.list = null;
            this.labels = null;
            this.values = values;
        }

        /**
         * Converts a list to an int array in place before writing. After a write the source uses
         * the array form, the same form that readFrom produces.
         */
        @Override
        public final void writeToParcel2(Parcel dest) {
            if (this.values == null) {
                this.values = ListUtils.toIntArray(this.list);
                this.list = null;
            }
            ParcelUtils.writeIntArray(dest, this.values);
        }
    }
}
