/*
 * Parcelable interval record that recreates a SummaryRecord for a contact and device kind.
 */
package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.contact.sync.model.Contact;
import app.device.config.IntervalRecord;

/**
 * Series type built only through SummaryRecordState.createItem, since its constructor is
 * private.
 */
final class SummaryRecord extends DeviceDetailsBase {

    public static final class SummaryRecordState extends IntervalRecord {

        /**
         * Android uses this public static CREATOR to rebuild the state from a Parcel through the
         * private constructor, which reads through IntervalRecord.
         */
        public static final Parcelable.Creator<SummaryRecordState> CREATOR = new Parcelable.Creator() {
            @Override // android.os.Parcelable.Creator
            public final SummaryRecordState createFromParcel(Parcel parcel) {
                return new SummaryRecordState(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public final SummaryRecordState[] newArray(int size) {
                return new SummaryRecordState[size];
            }
        };

        /**
         * Group and value are handed unchanged to IntervalRecord.
         */
        SummaryRecordState(int group, int value) {
            super(group, value);
        }

        private SummaryRecordState(Parcel parcel) {
            super(parcel);
        }

        /**
         * The state passes itself to the new record, so each record is tied to the state that
         * produced it.
         */
        @Override
        protected final DeviceTimeUtils.DeviceItemBase createItem(Contact contact, DeviceKind baseKindEntry) {
            return new SummaryRecord(contact, baseKindEntry, this);
        }
    }

    private SummaryRecord(Contact contact, DeviceKind baseKindEntry, SummaryRecordState summaryRecordState) {
        super(contact, baseKindEntry, summaryRecordState);
    }
}
