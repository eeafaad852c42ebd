package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.contact.sync.XmlUtils;
import app.contact.sync.model.Contact;
import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.device.config.DeviceProfile;
import app.device.config.TaggedRecord;
import app.menu.items.MenuItem2;
import app.menu.items.RowItem;
import app.model.ContextHolder;
import app.resources.ids.StringIds;
import app.units.LengthUnit;
import app.water.setup.CategoryType;

/**
 * Device kind 200 (DeviceGeneralPage, list item DeviceGeneralItem) and its offline page 44
 * (DeviceSummaryPage): flow, temperature and network values of DeviceProfile.
 */
final class DeviceTexts {

    private DeviceTexts() {
    }

    /**
     * The temperature in whole degrees, converted to the unit system and followed by its label.
     * A missing value gives null.
     */
    static final String formatTemperature(ContextHolder holder, LengthUnit unit, Integer value) {
        if (value == null) {
            return null;
        }
        return StringUtils.formatNumber(unit.convertTemperature(value, true), 0) + ' ' + StringUtils.getString(holder.getContext(), unit.temperatureLabel());
    }

    /**
     * Card and details shared by the live page and the offline summary page.
     */
    abstract static class ProfilePage<GeneralData extends DeviceTimeUtils.DeviceData> extends DeviceProfile<GeneralData> {
        ProfilePage(Parcel source, GeneralData data) {
            super(source, data);
        }

        /**
         * Rows are added only when detailed is true: flow and temperature.
         */
        @Override
        protected final void fillCardData(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList items, boolean detailed) {
            if (detailed) {
                items.addText(contextProvider, StringIds.label_flow, StringUtils.formatInt(this.flowRate))
                        .addText(contextProvider, StringIds.temperatureCaption, formatTemperature(contextProvider, LengthUnit.of(contextProvider), this.temperature));
            }
        }

        /**
         * General, device and network sections. The MAC row is left out when empty; IP and gateway
         * show no_value when empty.
         */
        @Override
        protected final void appendDetails(ResourceContext resourceContext, RowItem.RowBuilder rowBuilder) {
            rowBuilder.addKind(CategoryType.stGeneral)
                    .addFormattedFlag(resourceContext, StringIds.row_water_flow, this.flowRate, StringIds.element_flow_mps, 0, true)
                    .addTextRow(resourceContext, StringIds.temperatureCaption, formatTemperature(resourceContext, LengthUnit.of(resourceContext), this.temperature))
                    .addKind(CategoryType.stDevice)
                    .addMeasure(StringIds.row_device, this.data)
                    .addTextRow(resourceContext, StringIds.row_device_name, this.data.getPrimaryText())
                    .addTextRow(resourceContext, StringIds.row_device_model, this.data.getSecondaryText())
                    .addKind(CategoryType.stNetwork);
            if (StringUtils.isNotEmpty(this.macAddress)) {
                rowBuilder.addTextRow(resourceContext, StringIds.row_mac_address, this.macAddress);
            }
            rowBuilder.addOptionalText(resourceContext, StringIds.row_device_ip, this.wifiIp, true)
                    .addOptionalText(resourceContext, StringIds.row_device_gateway, this.wifiGateway, true)
                    .addResourcePair(resourceContext, StringIds.row_mqtt_state, XmlUtils.yesNoLabelRes(this.mqttEnabled));
        }
    }

    static final class DeviceGeneralPage extends ProfilePage<DeviceTimeUtils.ScheduledDevice> {
        DeviceGeneralPage(Parcel source, DeviceTimeUtils.ScheduledDevice device) {
            super(source, device);
        }
    }

    static final class DeviceSummaryPage extends ProfilePage<DeviceTimeUtils.StaticDevice> {
        DeviceSummaryPage(Parcel source, DeviceTimeUtils.StaticDevice device) {
            super(source, device);
        }
    }

    /**
     * List item of device kind 200. Built only by DeviceGeneralItemState.createItem, which passes
     * itself as the builder.
     */
    static final class DeviceGeneralItem extends DeviceTimeUtils.DeviceItemBase {
        private DeviceGeneralItem(Contact contact, DeviceKind entry, DeviceGeneralItemState state) {
            super(contact, entry, state);
        }

        /**
         * When focus is true the temperature is the card row, null when the tpr value is missing;
         * otherwise the list is left unchanged.
         */
        @Override
        protected final void populateCards(ResourceContext.ContextProvider provider, MenuItem2.MenuItemList list, boolean focus) {
            if (focus) {
                list.addText(provider, StringIds.temperatureCaption, formatTemperature(provider, LengthUnit.of(provider), getBuilder().tprValue));
            }
        }

        @Override
        protected final DeviceGeneralItemState getBuilder() {
            return (DeviceGeneralItemState) super.getBuilder();
        }

        public static final class DeviceGeneralItemState extends TaggedRecord {
            public static final Parcelable.Creator<DeviceGeneralItemState> CREATOR = new Parcelable.Creator<DeviceGeneralItemState>() {
                @Override
                public final DeviceGeneralItemState createFromParcel(Parcel parcel) {
                    return new DeviceGeneralItemState(parcel);
                }

                @Override
                public final DeviceGeneralItemState[] newArray(int size) {
                    return new DeviceGeneralItemState[size];
                }
            };

            DeviceGeneralItemState(int kind, int statusKey) {
                super(kind, statusKey);
            }

            private DeviceGeneralItemState(Parcel parcel) {
                super(parcel);
            }

            @Override
            protected final DeviceTimeUtils.DeviceItemBase createItem(Contact contact, DeviceKind entry) {
                return new DeviceGeneralItem(contact, entry, this);
            }
        }
    }
}
