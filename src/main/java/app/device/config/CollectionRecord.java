/*
 * Screen state that carries an account header, a contact and a typed collection, either passed in
 * directly or rebuilt from a parcel. The parcel constructor reads the three values in the same
 * order that writeToParcel writes them, so the two must change together. The saved-instance hooks
 * hold nothing: saveState returns null and restoreState ignores its input.
 */
package app.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import app.chart.model.ScreenBase;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.data.model.ParcelUtils;

public abstract class CollectionRecord<CollectionTx extends ProfileGroup> extends ScreenBase {

    protected final UserAccount header;

    protected final Contact stats;

    protected final CollectionTx collection;

    /**
     * The class argument lets the parcel helper build the concrete collection type, because the
     * generic parameter is erased at run time.
     */
    protected CollectionRecord(final Parcel in, final Class<CollectionTx> refinementClass) {
        header = UserAccount.readParcelOrNull(in);
        stats = Contact.readOne(in);
        collection = ParcelUtils.readParcelableOfType(in, refinementClass);
    }

    protected CollectionRecord(final UserAccount header, final Contact stats, final CollectionTx refinements) {
        super();
        this.header = header;
        this.stats = stats;
        this.collection = refinements;
    }

    @Override
    protected final void restoreState(final Parcelable archive) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        UserAccount.writeParcelOrNull(dest, header);
        Contact.writeOne(dest, stats);
        ParcelUtils.writeParcelableDirect(dest, collection);
    }
}
