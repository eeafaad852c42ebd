/*
 * Screen state holding a page header, a command prefix and a replaceable Payload; the Payload is
 * also the saved state object. writeToParcel writes header, prefix and payload in the order the
 * parcel constructor reads them. saveState hands out the live Payload, and restoreState swaps one
 * in only when the supplied object is a Payload.
 */
package app.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import app.chart.model.ScreenBase;
import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;
import app.data.model.ParcelUtils;

public abstract class StateRecord extends ScreenBase {

    protected final PageBase header;

    protected final CommandPrefix config;

    protected Payload payload;

    protected StateRecord(final PageBase header, final CommandPrefix info) {
        super();
        this.header = header;
        this.config = info;
        // A new record starts with a valid Payload that has no batch. restoreState keeps payload
        // non-null, because null fails its instanceof check.
        payload = new Payload();
    }

    protected StateRecord(final Parcel in) {
        super();
        this.header = PageBase.readPage(in);
        this.config = CommandPrefix.readFromParcel(in);
        payload = new Payload(in);
    }

    @Override
    protected final void restoreState(final Parcelable state) {
        // Any other type, including null, leaves the current payload in place.
        if (state instanceof Payload)
            payload = (Payload) state;
    }

    @Override
    public final Payload saveState() {
        // Returns the field itself rather than a copy, so later changes to it appear in the saved
        // state.
        return payload;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        PageBase.writePage(dest, header);
        CommandPrefix.writeTo(dest, config);
        payload.writeToParcel(dest, flags);
    }

    /**
     * Pairs a validity flag with an optional command batch. Its parcel layout is the flag, then
     * the batch, read in that order by the parcel constructor.
     */
    public static final class Payload implements Parcelable {

        public boolean valid;

        public CommandBatch entry;

        Payload() {
            // A fresh payload starts valid with no batch.
            valid = true;
            entry = null;
        }

        Payload(final Parcel in) {
            valid = ParcelUtils.readFlag(in);
            entry = ParcelUtils.readParcelableOfClass(in, CommandBatch.class);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            ParcelUtils.writeBoolean(dest, valid);
            ParcelUtils.writeParcelable(dest, entry);
        }

        /**
         * Lets the Android framework rebuild a Payload from a parcel, for example when it is
         * stored in and read back from a bundle.
         */
        public static final Parcelable.Creator<Payload> CREATOR = new Parcelable.Creator<Payload>() {

            @Override
            public Payload createFromParcel(final Parcel in) {
                return new Payload(in);
            }

            @Override
            public Payload[] newArray(final int size) {
                return new Payload[size];
            }

        };
    }
}
