/*
 * Holds a parcelable interval state that builds an EntryDetails for a contact and device kind, and
 * the details class, which hands all three to DeviceDetailsBase. The details constructor is
 * private, so new instances come from EntryState.createItem.
 */
package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.device.config.IntervalRecord;
import app.contact.sync.model.Contact;

final class EntryDetails extends DeviceDetailsBase {

    public static final class EntryState extends IntervalRecord {
        /**
         * Restores an EntryState from a parcel through the private parcel constructor; newArray
         * only sizes the array.
         */
        public static final Parcelable.Creator<EntryState> CREATOR = new Parcelable.Creator<EntryState>() {
            @Override
            public final EntryState createFromParcel(Parcel parcel) {
                return new EntryState(parcel);
            }

            @Override
            public final EntryState[] newArray(int i) {
                return new EntryState[i];
            }
        };

        EntryState(int i, int i2) {
            super(i, i2);
        }

        private EntryState(Parcel parcel) {
            super(parcel);
        }

        @Override
        protected final DeviceTimeUtils.DeviceItemBase createItem(Contact contact, DeviceKind baseKindEntry) {
            return new EntryDetails(contact, baseKindEntry, this);
        }
    }

    private EntryDetails(Contact contact, DeviceKind baseKindEntry, EntryState entryState) {
        super(contact, baseKindEntry, entryState);
    }
}
