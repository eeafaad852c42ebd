/*
 * Chart series built from a parcelable TrendSeriesState, which is an ApnRecord whose apn field
 * supplies an extra default-label row on detailed cards.
 */
package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.contact.sync.model.Contact;
import app.data.model.ResourceContext;
import app.device.config.ApnRecord;
import app.menu.items.MenuItem2;

/**
 * Series type built only through TrendSeriesState.createItem, since its constructor is private.
 */
final class TrendSeries extends DeviceDetailsBase {

    public static final class TrendSeriesState extends ApnRecord {
        /**
         * Android uses this public static CREATOR to rebuild the state from a Parcel through the
         * private constructor and ApnRecord's Parcel constructor.
         */
        public static final Parcelable.Creator<TrendSeriesState> CREATOR = new Parcelable.Creator() {
            @Override // android.os.Parcelable.Creator
            public final TrendSeriesState createFromParcel(Parcel parcel) {
                return new TrendSeriesState(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public final TrendSeriesState[] newArray(int size) {
                return new TrendSeriesState[size];
            }
        };

        /**
         * Group and value go unchanged to ApnRecord.
         */
        TrendSeriesState(int group, int value) {
            super(group, value);
        }

        private TrendSeriesState(Parcel parcel) {
            super(parcel);
        }

        /**
         * Passing this as the state is what later lets getBuilder cast back to TrendSeriesState.
         */
        @Override
        protected final DeviceTimeUtils.DeviceItemBase createItem(Contact contact, DeviceKind baseKindEntry) {
            return new TrendSeries(contact, baseKindEntry, this);
        }
    }

    @Override
    protected final void populateCards(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList menuItemList, boolean detailed) {
        super.populateCards(contextProvider, menuItemList, detailed);
        if (detailed) {
            // When detailed is true, the state's apn is added as the default-label row after the
            // base rows.
            SettingsFragment.putDefaultLabel(contextProvider, menuItemList, getBuilder().apn);
        }
    }

    @Override
    protected final TrendSeriesState getBuilder() {
        // The cast relies on the constructor, which only accepts a TrendSeriesState and passes it
        // to super as the state.
        return (TrendSeriesState) super.getBuilder();
    }

    private TrendSeries(Contact contact, DeviceKind baseKindEntry, TrendSeriesState state) {
        super(contact, baseKindEntry, state);
    }
}
