/*
 * Base for ranges that turn an int value into a label with an optional prefix and suffix. A value
 * is accepted when it lies between offset and offset + count - 1. getLabel subtracts offset to get
 * the index passed to the subclass's formatLabel, and format wraps that label in prefix and suffix
 * text. Subclasses set count through setCount and append their own parcel fields after calling the
 * super write and read. RangeBuilder makes a range through create and configures it in applyTo,
 * taking prefix, suffix and spacing from XML attributes or a parcel.
 */
package app.widget.range.base;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.HexParser;
import app.core.StringUtils;
import app.text.model.CompositeText;
import app.data.model.ParcelUtils;
import app.data.model.XmlResourceReader;
import app.model.ParcelLoadable;
import app.ui.value.TextValue;

public abstract class BaseRange implements ParcelLoadable {
    /**
     * Number of valid indices, set by subclasses through setCount.
     */
    private int count = 0;

    /**
     * Shifts external values to indices, since value = offset + index. It is not written to the
     * parcel, and reset sets it back to 0.
     */
    private int offset = 0;
    private boolean spaced = true;
    @Nullable
    private CompositeText prefix = null;
    @Nullable
    private CompositeText suffix = null;

    public final int getCount() {
        return this.count;
    }

    /**
     * end is the last valid value. For example, offset 100 and count 3 give end 102, and count 0
     * gives end 99, below start.
     */
    public final boolean isInRange(int value) {
        final int start = this.offset;
        final int end = start + this.count - 1;
        return HexParser.inRange(value, start, end);
    }

    /**
     * Created lazily so that callers and format always receive a non-null CompositeText to modify.
     */
    public final CompositeText getPrefix() {
        if (this.prefix == null) this.prefix = new CompositeText();
        return this.prefix;
    }

    public final CompositeText getSuffix() {
        if (this.suffix == null) this.suffix = new CompositeText();
        return this.suffix;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The prefix is joined before the value part with a space. The suffix follows the value with a
     * space, or with an empty separator after disableSpacing. When the suffix resolves to null,
     * the value label is used alone.
     */
    public final String format(Context context, int value) {
        final String prefixLabel = this.getPrefix().resolve(context);
        final String valueLabel = this.getLabel(context, value);
        final String suffixLabel = this.getSuffix().resolve(context);
        return StringUtils.joinWith(" ", prefixLabel, suffixLabel != null ? StringUtils.joinWith(spaced ? " " : "", valueLabel, suffixLabel) : valueLabel);
    }

    @Override
    public void readFromParcel(Parcel source) {
        this.count = ParcelUtils.readInt(source);
        this.spaced = ParcelUtils.readFlag(source);

        this.prefix = CompositeText.readNonNull(source);
        this.suffix = CompositeText.readNonNull(source);
    }

    /**
     * Returns null for values outside the range. For example, with offset 100, value 101 passes
     * index 1 to formatLabel.
     */
    public final String getLabel(Context context, int value) {
        if (this.isInRange(value))
            return this.formatLabel(context, value - this.offset);
        return null;
    }

    protected abstract String formatLabel(Context context, int index);

    public void reset() {
        this.offset = 0;
    }

    public void attachContext(Context context) {

    }

    protected final void setCount(int count) {
        this.count = count;
    }

    public final BaseRange disableSpacing() {
        this.spaced = false;
        return this;
    }

    /**
     * Gives -1 for a position outside the range, otherwise the same index getLabel would use.
     */
    protected final int toIndex(int position) {
        return this.isInRange(position) ? position - this.offset : -1;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    @CallSuper
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeInt(dest, this.count);
        ParcelUtils.writeBoolean(dest, this.spaced);

        CompositeText.writeNonNull(dest, this.prefix);
        CompositeText.writeNonNull(dest, this.suffix);
    }

    protected enum RangeType {
        TO, SIZE;

        /**
         * Case-insensitive; any name other than to or size falls back to TO.
         */
        public static final RangeType fromName(String name) {
            if (name.equalsIgnoreCase("to")) return TO;
            else if (name.equalsIgnoreCase("size")) return SIZE;
            else return TO;
        }
    }

    public static abstract class RangeBuilder<Range extends BaseRange> implements XmlResourceReader.ResourceFactory, Parcelable {
        private TextValue prefix = null;
        private TextValue suffix = null;
        private boolean trailingSpace = true;

        protected RangeBuilder() {

        }

        protected RangeBuilder(@NonNull Parcel source) {
            this.prefix = TextValue.readFrom(source);
            this.suffix = TextValue.readFrom(source);
            this.trailingSpace = ParcelUtils.readFlag(source);
        }

        /**
         * Returns true when the attribute was consumed, so a subclass handles its own attributes
         * only after a false.
         */
        @CallSuper
        public boolean onNode(@NonNull XmlResourceReader xml, int index) {
            if (xml.isAttributeAt(index)) {
                if (xml.isAttributeNamed("prefix")) this.prefix = xml.currentAttribute().toFraction();
                else if (xml.isAttributeNamed("suffix")) this.suffix = xml.currentAttribute().toFraction();
                else if (xml.isAttributeNamed("suffixWithWhitespace")) this.trailingSpace = xml.currentAttribute().toBoolean();
                else return false;
                return true;
            }
            return false;
        }

        /**
         * create supplies the bare instance, and applyTo, overridden with calls to super,
         * configures it.
         */
        public final Range build() {
            final Range range = this.create();
            this.applyTo(range);
            return range;
        }

        protected abstract Range create();

        @Override
        public final int describeContents() {
            return 0;
        }

        @CallSuper
        protected void applyTo(@NonNull Range range) {
            if (this.prefix != null) this.prefix.applyTo(range.getPrefix());
            if (this.suffix != null) this.suffix.applyTo(range.getSuffix());
            if (!this.trailingSpace) {
                range.disableSpacing();
            }
        }

        /**
         * The order must match the Parcel constructor: prefix, suffix, trailing-space flag.
         */
        @CallSuper
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            TextValue.writeValue(dest, this.prefix);
            TextValue.writeValue(dest, this.suffix);
            ParcelUtils.writeBoolean(dest, this.trailingSpace);
        }
    }
}
