/*
 * A list item and its parcelable state. AlarmSettingsState is the builder: createItem hands the
 * state to the item, and getBuilder casts it back. populateCards reads the cartridge type from
 * that shared state.
 */
package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.contact.sync.model.Contact;
import app.data.model.ResourceContext;
import app.device.config.CctParcelable;
import app.menu.items.MenuItem2;
import app.resources.ids.StringIds;

/**
 * List item of device kind 20. Built only by AlarmSettingsState.createItem, which passes itself as
 * the builder.
 */
final class AlarmSettings extends DeviceTimeUtils.DeviceItemBase {
    /**
     * Private, so the cast in getBuilder always sees an AlarmSettingsState.
     */
    private AlarmSettings(Contact contact, DeviceKind entry, AlarmSettingsState state) {
        super(contact, entry, state);
    }

    /**
     * When focus is true and the cartridge type is known, its label is the card row; otherwise
     * the list is left unchanged.
     */
    @Override
    protected final void populateCards(ResourceContext.ContextProvider provider, MenuItem2.MenuItemList list, boolean focus) {
        // With no cartridge type set, no row is added even when focus is true.
        if (focus && getBuilder().cct != null) {
            list.addTextResource(provider, StringIds.label_cartridge, getBuilder().cct.getId());
        }
    }

    @Override
    protected final AlarmSettingsState getBuilder() {
        return (AlarmSettingsState) super.getBuilder();
    }

    public static final class AlarmSettingsState extends CctParcelable {
        /**
         * Restores a state through the private parcel constructor, so the CctParcelable fields
         * come back as they were written.
         */
        public static final Parcelable.Creator<AlarmSettingsState> CREATOR = new Parcelable.Creator<AlarmSettingsState>() {
            @Override
            public final AlarmSettingsState createFromParcel(Parcel parcel) {
                return new AlarmSettingsState(parcel);
            }

            @Override
            public final AlarmSettingsState[] newArray(int size) {
                return new AlarmSettingsState[size];
            }
        };

        AlarmSettingsState(int kind, int statusKey) {
            super(kind, statusKey);
        }

        private AlarmSettingsState(Parcel parcel) {
            super(parcel);
        }

        @Override
        protected final DeviceTimeUtils.DeviceItemBase createItem(Contact contact, DeviceKind entry) {
            // The item keeps this state object as its builder rather than a separate copy of its
            // fields.
            return new AlarmSettings(contact, entry, this);
        }
    }
}
