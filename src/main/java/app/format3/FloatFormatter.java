/*
 * Turns a float into a label, with parcelable implementations. The factory picks
 * ScaledFloatFormatter when grouping is requested and FixedFloatFormatter otherwise.
 * FloatFormatterBase stores the digit count and the trimmed flag. Writing chains through super, so
 * the parcel holds digits, then trimmed, then the grouping flag for the scaled formatter. Each
 * parcel constructor reads them back in that same order.
 */
package app.format3;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.HexParser;
import app.core.StringUtils;
import app.data.model.ParcelUtils;

public interface FloatFormatter {

    String format(Context context, float value);

    /**
     * The root of the parcelable hierarchy. Its writeToParcel writes nothing, so subclasses call
     * super first and add their own fields after it.
     */
    abstract class FloatFormatterFactory implements FloatFormatter, Parcelable {

        public static final FloatFormatterBase createFormatter(boolean grouping, int digits) {
            return grouping
                    ? new ScaledFloatFormatter(digits)
                    : new FixedFloatFormatter(digits);
        }

        /**
         * With trimmed false, untrimmed() changes the new formatter and returns that same
         * instance. With trimmed true, the formatter keeps its default trimmed output.
         */
        public static final FloatFormatterBase createFormatterTrim(boolean grouping, int digits, boolean trimmed) {
            FloatFormatterBase formatter = createFormatter(grouping, digits);
            if(!trimmed) {
                return formatter.untrimmed();
            }
            else {
                return formatter;
            }
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

    }

    abstract class FloatFormatterBase extends FloatFormatterFactory {

        protected final int digits;
        /**
         * Defaults to true. Only untrimmed() and the parcel constructor change it.
         */
        protected boolean trimmed = true;

        protected FloatFormatterBase(int digits) {
            this.digits = digits;
        }

        protected FloatFormatterBase(Parcel source) {
            // Reads digits and then trimmed, matching the order of the write below.
            this.digits = ParcelUtils.readInt(source);
            this.trimmed = ParcelUtils.readFlag(source);
        }

        public FloatFormatterBase untrimmed() {
            this.trimmed = false;
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            ParcelUtils.writeInt(dest, this.digits);
            ParcelUtils.writeBoolean(dest, this.trimmed);
        }

    }

    class ScaledFloatFormatter extends FloatFormatterBase {

        public static final Parcelable.Creator<ScaledFloatFormatter> CREATOR = new Parcelable.Creator<ScaledFloatFormatter>() {

            public ScaledFloatFormatter createFromParcel(Parcel source) {
                return new ScaledFloatFormatter(source);
            }

            public ScaledFloatFormatter[] newArray(int size) {
                return new ScaledFloatFormatter[size];
            }

        };

        /**
         * Starts as true. In this code only the parcel constructor can change it.
         */
        protected boolean grouping = true;

        public ScaledFloatFormatter(int digits) {
            super(digits);
        }

        protected ScaledFloatFormatter(Parcel source) {
            super(source);
            // Read after the base fields, because writeToParcel writes it after super.
            this.grouping = ParcelUtils.readFlag(source);
        }

        @Override
        public final ScaledFloatFormatter untrimmed() {
            // The cast holds because super.untrimmed() returns this same object.
            return (ScaledFloatFormatter) super.untrimmed();
        }

        @Override
        public String format(Context context, float value) {
            return StringUtils.formatFloat(value, this.digits, this.trimmed, this.grouping);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            ParcelUtils.writeBoolean(dest, this.grouping);
        }

    }

    /**
     * It adds no fields, so it relies on the base class's parcel write and read.
     */
    class FixedFloatFormatter extends FloatFormatterBase {

        public static final Parcelable.Creator<FixedFloatFormatter> CREATOR = new Parcelable.Creator<FixedFloatFormatter>() {

            public FixedFloatFormatter createFromParcel(Parcel source) {
                return new FixedFloatFormatter(source);
            }

            public FixedFloatFormatter[] newArray(int size) {
                return new FixedFloatFormatter[size];
            }

        };

        public FixedFloatFormatter(int digits) {
            super(digits);
        }

        protected FixedFloatFormatter(Parcel source) {
            super(source);
        }

        @Override
        public String format(Context context, float value) {
            // The digit count and trimmed flag are passed through unchanged.
            return HexParser.formatFixed(
                    value,
                    this.digits,
                    this.trimmed
            );
        }

    }

}
