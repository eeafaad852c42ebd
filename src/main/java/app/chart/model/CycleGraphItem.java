/*
 * Shows one sensor-values record as a device item. CycleGraphState creates the item with itself as
 * the builder, and populateCards reads the record's readings back from that builder to fill a
 * single stat row. The state is also Parcelable, so it can be restored and later create a fresh
 * item.
 */
package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.config.SensorValuesRecord;
import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.contact.sync.model.Contact;
import app.menu.items.MenuItem2;
import app.data.model.ResourceContext;

/**
 * Built only by CycleGraphState.createItem, which passes itself as the builder.
 */
final class CycleGraphItem extends DeviceTimeUtils.DeviceItemBase {
    private CycleGraphItem(Contact contact, DeviceKind baseKindEntry, CycleGraphState cycleGraphState) {
        super(contact, baseKindEntry, cycleGraphState);
    }

    @Override
    protected final void populateCards(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList menuItemList, boolean expanded) {
        // A collapsed item adds no cards.
        if (expanded) {
            SensorValuesRecord builder = getBuilder();
            Boolean wtd = builder.wtd;
            // Each reading is optional. A missing wtd gives colour 0, and a missing tm, hmd or bat
            // means fillStatRow receives null in that slot.
            int colorFor = wtd == null ? 0 : BaseUsageSettings.selectedColorFor(wtd.booleanValue());
            Float tm = builder.tm;
            String formatValueAt = tm == null ? null : BaseUsageSettings.formatValueOfScaled(contextProvider, tm.floatValue());
            Integer hmd = builder.hmd;
            String formatSecondaryAt = hmd == null ? null : BaseUsageSettings.formatSecondaryFor(contextProvider, hmd.intValue());
            Integer bat = builder.bat;
            String formatCountFor = bat == null ? null : BaseUsageSettings.formatCountFor(contextProvider, bat.intValue());
            BaseUsageSettings.fillStatRow(contextProvider, menuItemList, colorFor, formatValueAt, formatSecondaryAt, formatCountFor);
        }
    }

    @Override
    protected final CycleGraphState getBuilder() {
        // The constructor is private and is called only from CycleGraphState.createItem, so the
        // builder stored in the base is always a CycleGraphState and the cast holds.
        return (CycleGraphState) super.getBuilder();
    }

    public static final class CycleGraphState extends SensorValuesRecord {
        /**
         * Android Parcelable factory; createFromParcel goes through the private parcel
         * constructor.
         */
        public static final Parcelable.Creator<CycleGraphState> CREATOR = new Parcelable.Creator<CycleGraphState>() {
            @Override
            public final CycleGraphState createFromParcel(Parcel parcel) {
                return new CycleGraphState(parcel);
            }

            @Override
            public final CycleGraphState[] newArray(int size) {
                return new CycleGraphState[size];
            }
        };

        /**
         * Package-private, so new states are made only within this package.
         */
        CycleGraphState(int i, int i2) {
            super(i, i2);
        }

        private CycleGraphState(Parcel parcel) {
            super(parcel);
        }

        @Override
        protected final DeviceTimeUtils.DeviceItemBase createItem(Contact contact, DeviceKind baseKindEntry) {
            return new CycleGraphItem(contact, baseKindEntry, this);
        }
    }
}
