/*
 * Describes an arithmetic sequence of int values, start + step * index, with count items,
 * formatted through a parcelable IntFormatter. configureRange derives the count and the step's
 * sign from from and to bounds. indexFor, compareValue and findValue map values or positions back
 * onto the sequence. IntRangeBuilder reads from, type, typeValue, increment and format from XML
 * attributes or a parcel, and configures a built range either by size or by end value.
 */
package app.widget.range.base;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.format3.IntFormatter;
import app.data.model.ParcelUtils;
import app.data.model.XmlResourceReader;

import java.util.List;

public abstract class IntRange extends BaseRange {
    @Nullable
    private IntFormatter formatter;

    private int start = 0;
    private int step = 1;

    /**
     * Treats the ranges as one joined list. With counts 5 and 4, position 7 skips the first range
     * and returns the second range's valueAt(2). Positions past the total return fallbackValue.
     * Indices are raw, so each range's offset is not applied.
     */
    public static final int findValue(List<? extends IntRange> ranges, int position, int fallbackValue) {
        for (IntRange range : ranges) {
            final int count = range.getCount();
            if (position < count) return range.valueAt(position);
            else position -= count;
        }
        return fallbackValue;
    }

    /**
     * Reads after the base fields in the order they are written: start, step, formatter.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.start = ParcelUtils.readInt(source);
        this.step = ParcelUtils.readInt(source);
        this.formatter = ParcelUtils.readNullableParcelable(source);
    }

    protected final <Formatter extends IntFormatter & Parcelable> void configure(int start, int step, int count, @NonNull Formatter formatter) {
        super.setCount(count);
        this.start = start;
        this.step = step;
        this.formatter = formatter;
    }

    /**
     * Converts an offset-based position to an index through toIndex before computing the value.
     */
    public final int valueAtPosition(int position) {
        return valueAt(this.toIndex(position));
    }

    public int valueAt(int index) {
        return this.start + (this.step * index);
    }

    @Override
    protected final String formatLabel(Context context, int index) {
        return this.formatter == null ? null : this.formatter.format(context, this.valueAt(index));
    }

    protected final void configureSimple(int start, int step, int count, boolean cutTrailing) {
        this.configure(start, step, count, IntFormatter.IntFormatterBase.create(cutTrailing));
    }

    /**
     * The step's sign is forced to move from from toward to, and both ends count when reachable.
     * For example, 0 to 10 with step 3 gives 0, 3, 6, 9, while 10 to 0 with step 3 becomes step -3
     * and gives 10, 7, 4, 1. Step 0 gives count 0.
     */
    protected final <Formatter extends IntFormatter & Parcelable> void configureRange(int from, int to, int step, @NonNull Formatter formatter) {
        final int diff, count;
        if (step == 0)
            count = 0;
        else if (from <= to) {
            if (step < 0) step *= -1;
            diff = to - from;
            count = (diff / Math.abs(step)) + 1;
        } else {
            if (step > 0) step *= -1;
            diff = from - to;
            count = (diff / Math.abs(step)) + 1;
        }
        this.configure(from, step, count, formatter);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        ParcelUtils.writeInt(dest, this.start);
        ParcelUtils.writeInt(dest, this.step);
        ParcelUtils.writeNullableParcelable(dest, (Parcelable) this.formatter);
    }

    /**
     * Rounding mode 0 picks the lower value, 1 the higher and 2 the nearest, with exact halves
     * staying at the smaller index. Values at or before start give 0, and results past the end
     * clamp to count - 1. Example: start 10, step 5, count 5, value 23, mode 2. The remainder 3
     * exceeds 5 / 2 = 2, so the index is 3, which is value 25.
     */
    public final int indexFor(int value, int roundingMode) {
        final int step;
        if (this.step == 0) step = 1;
        else step = this.step;
        final int magnitude = step >= 0 ? (value - this.start) : (this.start - value);
        if (magnitude > 0) {
            final int count = this.getCount();
            final int absStep = step >= 0 ? step : Math.abs(step);
            final int remainder = magnitude % absStep;
            int result = magnitude / absStep;
            if (remainder > 0)
                if (step >= 0) {
                    if (roundingMode == 1 || (roundingMode == 2 && ((absStep / 2) < remainder)))
                        result++;
                } else {
                    if (roundingMode == 0 || (roundingMode == 2 && ((absStep / 2) < remainder)))
                        result++;
                }
            return result >= count ? Math.max(count - 1, 0) : result;
        }
        return 0;
    }

    protected final void configureRangeSimple(int from, int to, int step, boolean cutTrailing) {
        this.configureRange(from, to, step, IntFormatter.IntFormatterBase.create(cutTrailing));
    }

    /**
     * Returns -1 below, 1 above and 0 within the span from start to the last value, start + (count
     * - 1) * step, compared by value whatever the step's sign. Offset is not used.
     */
    public final int compareValue(int value) {
        if (this.step >= 0) {
            if (value < this.start) return -1;
            else if (value > this.start + ((this.getCount() - 1) * this.step)) return 1;
            else return 0;
        } else {
            if (value > this.start) return 1;
            else if (value < this.start + ((this.getCount() - 1) * this.step)) return -1;
            else return 0;
        }
    }

    /**
     * SIZE treats typeValue as the count and TO treats it as the end value. A missing typeValue
     * counts as 0.
     */
    public static abstract class IntRangeBuilder<Range extends IntRange> extends RangeBuilder<Range> {
        private int from = 0;
        private RangeType type = RangeType.TO;
        @Nullable
        private Integer typeValue = null;
        private int increment = 1;
        private boolean useFormat = true;

        protected IntRangeBuilder() {

        }

        /**
         * Reads the base builder fields first, then the fields in the order writeToParcel writes
         * them.
         */
        protected IntRangeBuilder(Parcel source) {
            super(source);
            this.from = ParcelUtils.readInt(source);
            this.type = ParcelUtils.readEnumOrDefault(source, this.type);
            this.typeValue = ParcelUtils.readNullableInt(source);
            this.increment = ParcelUtils.readInt(source);
            this.useFormat = ParcelUtils.readFlag(source);
        }

        /**
         * Base attributes are tried first. Returns false for an attribute neither level
         * recognizes.
         */
        @CallSuper
        @Override
        public boolean onNode(@NonNull XmlResourceReader xml, int index) {
            if (super.onNode(xml, index)) return true;

            if (xml.isAttributeAt(index)) {
                if (xml.isAttributeNamed("from")) this.from = xml.currentAttribute().getIntValue();
                else if (xml.isAttributeNamed("type")) this.type = RangeType.fromName(xml.currentAttribute().toString());
                else if (xml.isAttributeNamed("typeValue")) this.typeValue = xml.currentAttribute().getIntValue();
                else if (xml.isAttributeNamed("increment")) this.increment = xml.currentAttribute().getIntValue();
                else if (xml.isAttributeNamed("format")) this.useFormat = xml.currentAttribute().toBoolean();
                else return false;
                return true;
            }
            return false;
        }

        /**
         * useFormat is passed as the cutTrailing argument of the formatter factory.
         */
        @CallSuper
        @Override
        protected void applyTo(@NonNull Range range) {
            super.applyTo(range);
            if (this.type == RangeType.SIZE)
                range.configureSimple(this.from, this.increment, this.typeValue != null ? this.typeValue : 0, this.useFormat);
            else
                range.configureRangeSimple(this.from, this.typeValue != null ? this.typeValue : 0, this.increment, this.useFormat);
        }

        @CallSuper
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            ParcelUtils.writeInt(dest, this.from);
            ParcelUtils.writeEnum(dest, this.type);
            ParcelUtils.writeNullableInt(dest, this.typeValue);
            ParcelUtils.writeInt(dest, this.increment);
            ParcelUtils.writeBoolean(dest, this.useFormat);
        }
    }
}
