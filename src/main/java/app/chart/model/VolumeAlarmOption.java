package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.contact.sync.model.Contact;
import app.data.model.ResourceContext;
import app.device.config.VersionParser;
import app.menu.items.MenuItem2;
import app.resources.ids.StringIds;

/**
 * List item of device kinds 1, 2 and 3. Built only by VolumeAlarmOptions.createItem, which passes
 * itself as the builder.
 */
final class VolumeAlarmOption extends VersionParser.VersionedConfig {
    private VolumeAlarmOption(Contact contact, DeviceKind entry, VolumeAlarmOptions state) {
        super(contact, entry, state);
    }

    /**
     * When focus is true, the presence state taken from tmp, ul and le is the card row; otherwise
     * the list is left unchanged.
     */
    @Override
    protected final void populateCards(ResourceContext.ContextProvider provider, MenuItem2.MenuItemList list, boolean focus) {
        if (focus) {
            list.addTextResource(provider, StringIds.statusLabel, getState().getLabelId());
        }
    }

    public static final class VolumeAlarmOptions extends VersionParser.VersionedConfig.VersionedConfigData {
        public static final Parcelable.Creator<VolumeAlarmOptions> CREATOR = new Parcelable.Creator<VolumeAlarmOptions>() {
            @Override
            public final VolumeAlarmOptions createFromParcel(Parcel parcel) {
                return new VolumeAlarmOptions(parcel);
            }

            @Override
            public final VolumeAlarmOptions[] newArray(int size) {
                return new VolumeAlarmOptions[size];
            }
        };

        VolumeAlarmOptions(int kind, int statusKey) {
            super(kind, statusKey);
        }

        private VolumeAlarmOptions(Parcel parcel) {
            super(parcel);
        }

        @Override
        protected final DeviceTimeUtils.DeviceItemBase createItem(Contact contact, DeviceKind entry) {
            return new VolumeAlarmOption(contact, entry, this);
        }
    }
}
