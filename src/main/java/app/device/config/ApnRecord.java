/*
 * Adds an access point name to the interval record. It is set from the "apn" property key only
 * after the parent's keys have been tried, and it is written to the parcel after the parent's
 * fields.
 */
package app.device.config;

import android.os.Parcel;

import app.data.model.ParcelUtils;

public abstract class ApnRecord extends IntervalRecord {

    public String apn;

    protected ApnRecord(final int X, final int Y) {
        super(X, Y);
        apn = null;
    }

    protected ApnRecord(final Parcel in) {
        super(in);
        apn = ParcelUtils.readString(in);
    }

    @Override
    protected final boolean applyProperty(final String key, final String value) {
        if (super.applyProperty(key, value)) {
            return true;
        } else if (key.equalsIgnoreCase("apn"))
            apn = value;
        else
            return false;
        return true;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // The string goes after the parent's fields, the same order the parcel constructor reads
        // it back, so the two must change together.
        ParcelUtils.writeString(dest, apn);
    }
}
