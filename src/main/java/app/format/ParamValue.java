package app.format;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.text.model.CompositeText;
import app.widget.range.base.BaseRange;

import java.util.ArrayList;

/**
 * One wheel column: the ranges whose items are shown one after another, and the selected position across all of
 * them. Position p belongs to the range whose offset (set by prepare()) is at most p.
 */
public final class ParamValue implements ParcelLoadable {
    public static final Parcelable.Creator<ParamValue> CREATOR = new ParcelLoadable.LoadableCreator<ParamValue>() {
        @Override
        protected final ParamValue newInstance() {
            return new ParamValue();
        }

        @Override
        public final ParamValue[] newArray(int size) {
            return new ParamValue[size];
        }
    };

    private final ArrayList<BaseRange> ranges = new ArrayList<BaseRange>();
    /**
     * Selected position across all ranges; -1 means none.
     */
    private int index = -1;
    private boolean cyclic = false;
    /**
     * Caption shown above the wheel of this column.
     */
    private CompositeText label = new CompositeText();

    /**
     * Appends a range behind the ones added before.
     *
     * @return self
     */
    public final ParamValue add(BaseRange range) {
        this.ranges.add(range);

        return this;
    }

    /**
     * Replaces all ranges by the given one.
     *
     * @return self
     */
    public final ParamValue setRange(BaseRange range) {
        this.ranges.clear();

        return add(range);
    }

    /**
     * Sets the selected position; -1 selects none.
     *
     * @return self
     */
    public final ParamValue setIndex(int index) {
        this.index = index;

        return this;
    }

    public final int getIndex() {
        return this.index;
    }

    public final ParamValue setCyclic(boolean cyclic) {
        this.cyclic = cyclic;

        return this;
    }

    public final boolean isCyclic() {
        return this.cyclic;
    }

    public final CompositeText getLabel() {
        return this.label;
    }

    /**
     * Binds the ranges to the context and places them one after another.
     */
    public final void prepare(Context context) {
        int offset = 0;

        for (final BaseRange range : this.ranges) {
            range.attachContext(context);
            range.setOffset(offset);
            offset += range.getCount();
        }
    }

    /**
     * Returns the count of positions of all ranges.
     */
    public final int size() {
        int count = 0;

        for (final BaseRange range : this.ranges) {
            count += range.getCount();
        }

        return count;
    }

    /**
     * Returns the selected position limited to the existing positions, 0 if none is selected.
     */
    public final int getInitialIndex() {
        final int count = size();

        return (((this.index < 0) || (count == 0)) ? 0 : Math.min(this.index, count - 1));
    }

    /**
     * Returns the range holding the given position (after prepare()).
     *
     * @return Range, or null, if no range holds that position.
     */
    public final BaseRange getItem(int position) {
        for (final BaseRange range : this.ranges) {
            if (range.isInRange(position)) {
                return range;
            }
        }

        return null;
    }

    /**
     * Returns the text shown for a position (after prepare()).
     */
    public final String format(Context context, int position) {
        final BaseRange range = getItem(position);

        return ((range == null) ? null : range.format(context, position));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void readFromParcel(Parcel in) {
        this.ranges.clear();
        ParcelUtils.readParcelableCollection(in, this.ranges);
        this.index = ParcelUtils.readInt(in);
        this.cyclic = ParcelUtils.readFlag(in);
        this.label = CompositeText.readNonNull(in);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeParcelableCollectionItems(out, this.ranges);
        ParcelUtils.writeInt(out, this.index);
        ParcelUtils.writeBoolean(out, this.cyclic);
        CompositeText.writeNonNull(out, this.label);
    }
}
