/*
 * Chart series item built from a parcelable LineSeriesState; the state survives parcelling and
 * later recreates the item for a contact and device kind.
 */
package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.contact.sync.model.Contact;
import app.data.model.ResourceContext;
import app.menu.items.MenuItem2;

final class LineSeries extends DeviceTimeUtils.DeviceItemBase {

    public static final class LineSeriesState extends DeviceTimeUtils.DeviceItemBase.DeviceItemBuilder {

        /**
         * Android rebuilds parcelled instances through this public static CREATOR, and
         * createFromParcel goes through the private Parcel constructor so that reading is left to
         * the base builder.
         */
        public static final Parcelable.Creator<LineSeriesState> CREATOR = new Parcelable.Creator() {
            @Override // android.os.Parcelable.Creator
            public final LineSeriesState createFromParcel(Parcel parcel) {
                return new LineSeriesState(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public final LineSeriesState[] newArray(int size) {
                return new LineSeriesState[size];
            }
        };

        LineSeriesState(int group, int value) {
            super(group, value);
        }

        private LineSeriesState(Parcel in) {
            super(in);
        }

        /**
         * Binds this state to a new LineSeries; because the item's constructor is private, every
         * LineSeries is created here.
         */
        @Override
        protected final DeviceTimeUtils.DeviceItemBase createItem(Contact contact, DeviceKind baseKindEntry) {
            return new LineSeries(contact, baseKindEntry, this);
        }
    }

    /**
     * Adds no rows and does not call super, so no rows from the base populateCards are added for this
     * series.
     */
    @Override
    protected final void populateCards(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList menuItemList, boolean detailed) {
    }

    private LineSeries(Contact contact, DeviceKind baseKindEntry, DeviceTimeUtils.DeviceItemBase.DeviceItemBuilder state) {
        super(contact, baseKindEntry, state);
    }
}
