/*
 * Carries a piece of text either as a string resource id or as a literal string, and can be passed
 * through a Parcel. A resId of 0 marks the literal case, so both resolveText overloads and applyTo
 * use the string only then. The Parcel form always holds both fields, written in the order the
 * Parcel constructor reads them.
 */
package app.ui.value;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.StringUtils;
import app.text.model.CompositeText;
import app.data.model.ParcelUtils;
import app.model.ContextHolder;
import app.model.TextProvider;

public final class TextValue implements Parcelable, TextProvider<String> {

    public static final Creator<TextValue> CREATOR = new Creator<TextValue>() {
        public final TextValue createFromParcel(Parcel in) {
            return new TextValue(in);
        }

        public final TextValue[] newArray(int size) {
            return new TextValue[size];
        }
    };
    /**
     * 0 means no resource, and text is used instead.
     */
    private final int resId;

    private final String text;

    private TextValue(int resId) {
        this.resId = resId;
        this.text = null;
    }

    private TextValue(String text) {
        this.resId = 0;
        this.text = text;
    }

    private TextValue(Parcel in) {
        this.resId = ParcelUtils.readInt(in);
        this.text = ParcelUtils.readString(in);
    }

    /**
     * Writes value through ParcelUtils.writeParcelable; readFrom reads it back as a TextValue.
     */
    public static final void writeValue(Parcel out, TextValue value) {
        ParcelUtils.writeParcelable(out, value);
    }

    public static final TextValue readFrom(Parcel in) {
        return ParcelUtils.readParcelableOfClass(in, TextValue.class);
    }

    public static final TextValue ofText(String text) {
        return new TextValue(text);
    }

    public static final TextValue ofResource(int resId) {
        return new TextValue(resId);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeInt(dest, this.resId);
        ParcelUtils.writeString(dest, this.text);
    }

    @Override
    public final String resolveText(Context context) {
        if (resId != 0) {
            return StringUtils.getString(context, resId);
        } else {
            return text;
        }
    }

    public final void applyTo(CompositeText target) {
        if (resId != 0) {
            target.appendResId(resId);
        } else {
            target.appendString(text);
        }
    }

    /**
     * Unlike resolveText(Context), a null literal gives an empty string, and the Context is
     * fetched from contextHolder only for a resource id.
     */
    public final String resolveText(ContextHolder contextHolder) {
        String str;
        if (resId != 0) {
            Context context = contextHolder.getContext();
            str = StringUtils.getString(context, resId);
        } else if (text != null) {
            str = text;
        } else {
            str = "";
        }
        return str;
    }
}
