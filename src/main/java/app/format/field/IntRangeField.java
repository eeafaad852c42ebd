/*
 * A concrete IntRange with parcel creators and factories for building integer ranges. There are
 * two ways to describe a range: start, step and count, or start, finish and step. The plain
 * variants group digits by default. The nested builder lets IntRange's generic builder produce
 * IntRangeField instances, and it can itself be rebuilt from a Parcel.
 */
package app.format.field;

import android.os.Parcel;
import android.os.Parcelable;

import app.format3.IntFormatter;
import app.model.ParcelLoadable;
import app.widget.range.base.IntRange;

public final class IntRangeField extends IntRange {

    public static final Parcelable.Creator<IntRangeField> CREATOR = new ParcelLoadable.LoadableCreator<IntRangeField>() {

        @Override
        public final IntRangeField[] newArray(int size) {
            return new IntRangeField[size];
        }

        @Override
        protected final IntRangeField newInstance() {
            return new IntRangeField();
        }

    };

    /**
     * Note the argument order here is start, step, count. createIntRange takes start, finish, step
     * instead.
     */
    public static final IntRangeField createSpan(int start, int step, int count) {
        return createSpanFlag(start, step, count, true);
    }

    public static final <Formatter extends IntFormatter & Parcelable>
        IntRangeField createFormattedSpan(int start, int step, int count, Formatter formatter) {
        IntRangeField range = new IntRangeField();
        // configure receives a formatter the caller has already built, so grouping is decided by
        // that formatter.
        range.configure(start, step, count, formatter);
        return range;
    }

    public static final IntRangeField createSpanFlag(int start, int step, int count, boolean grouped) {
        IntRangeField range = new IntRangeField();
        // configureSimple receives the grouping flag along with start, step and count.
        range.configureSimple(start, step, count, grouped);
        return range;
    }

    public static final IntRangeField createIntRange(int start, int finish, int step) {
        // The range is bounded by a finish value rather than a count, with grouping turned on.
        return createIntRangeFlag(start, finish, step, true);
    }

    public static final IntRangeField createIntRangeFlag(int start, int finish, int step, boolean grouped) {
        IntRangeField range = new IntRangeField();
        range.configureRangeSimple(start, finish, step, grouped);
        return range;
    }

    /**
     * create supplies the concrete instance that IntRange.IntRangeBuilder fills in.
     */
    public static final class IntRangeFieldBuilder extends IntRange.IntRangeBuilder<IntRangeField> {

        public static final Parcelable.Creator<IntRangeFieldBuilder> CREATOR = new Parcelable.Creator<IntRangeFieldBuilder>() {

            public IntRangeFieldBuilder createFromParcel(Parcel source) {
                return new IntRangeFieldBuilder(source);
            }

            public IntRangeFieldBuilder[] newArray(int size) {
                return new IntRangeFieldBuilder[size];
            }

        };

        public IntRangeFieldBuilder() {
            super();
        }

        /**
         * Only CREATOR calls this, passing the parcel to the parent builder's own parcel
         * constructor.
         */
        private IntRangeFieldBuilder(Parcel source) {
            super(source);
        }

        @Override
        protected IntRangeField create() {
            return new IntRangeField();
        }

    }

}
