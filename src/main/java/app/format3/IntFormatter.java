/*
 * Turns an int into a label, with two parcelable implementations. IntFormatterBase.create returns
 * GroupedIntFormatter for grouped output and PlainIntFormatter otherwise. The base class writes
 * nothing to a parcel and its parcel constructor reads nothing. Only GroupedIntFormatter adds
 * data, a single grouping flag, which it writes after super and reads back in the same position.
 */
package app.format3;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.StringUtils;
import app.data.model.ParcelUtils;

public interface IntFormatter {

    String format(Context context, int value);

    abstract class IntFormatterBase implements IntFormatter, Parcelable {

        protected IntFormatterBase() {
            super();
        }

        /**
         * Reads nothing, matching the empty writeToParcel below.
         */
        protected IntFormatterBase(Parcel source) {
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * For example, create(false) gives PlainIntFormatter, which formats 12345 as "12345".
         */
        public static final IntFormatterBase create(boolean grouped) {
            return grouped
                    ? new GroupedIntFormatter()
                    : new PlainIntFormatter();
        }

    }

    class PlainIntFormatter extends IntFormatterBase {

        public static final Parcelable.Creator<PlainIntFormatter> CREATOR = new Parcelable.Creator<PlainIntFormatter>() {

            public PlainIntFormatter createFromParcel(Parcel source) {
                return new PlainIntFormatter(source);
            }

            public PlainIntFormatter[] newArray(int size) {
                return new PlainIntFormatter[size];
            }

        };

        public PlainIntFormatter() {
            super();
        }

        protected PlainIntFormatter(Parcel source) {
            super(source);
        }

        @Override
        public final String format(Context context, int value) {
            // Ignores the context entirely and uses Integer.toString.
            return Integer.toString(value);
        }

    }

    class GroupedIntFormatter extends IntFormatterBase {

        public static final Parcelable.Creator<GroupedIntFormatter> CREATOR = new Parcelable.Creator<GroupedIntFormatter>() {

            public GroupedIntFormatter createFromParcel(Parcel source) {
                return new GroupedIntFormatter(source);
            }

            public GroupedIntFormatter[] newArray(int size) {
                return new GroupedIntFormatter[size];
            }

        };

        /**
         * Starts as true. In this code only the parcel constructor can change it.
         */
        protected boolean grouping = true;

        public GroupedIntFormatter() {
            super();
        }

        protected GroupedIntFormatter(Parcel source) {
            super(source);
            // The base read consumes nothing, so the flag is the first value read, matching the
            // write order.
            this.grouping = ParcelUtils.readFlag(source);
        }

        @Override
        public final String format(Context context, int value) {
            return StringUtils.formatInt(value, this.grouping);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            ParcelUtils.writeBoolean(dest, this.grouping);
        }

    }

}
