/*
 * Extends a device item builder with an optional DpaType from a bar property and an optional
 * integer from a tpr property, both null until set. applyProperty lets the superclass try first,
 * then matches the two names ignoring case. writeToParcel appends both values after the superclass
 * data, and the parcel constructor reads them back in that same order.
 */
package app.device.config;

import android.os.Parcel;

import app.chart.model.DeviceTimeUtils.DeviceItemBase.DeviceItemBuilder;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.water.setup.DpaType;

public abstract class TaggedRecord extends DeviceItemBuilder {
    public DpaType barValue;
    public Integer tprValue;

    protected TaggedRecord(int i, int i2) {
        super(i, i2);
        barValue = null;
        tprValue = null;
    }

    protected TaggedRecord(Parcel parcel) {
        super(parcel);
        barValue = ParcelUtils.readEnum(parcel, DpaType.class);
        tprValue = ParcelUtils.readNullableInt(parcel);
    }

    @Override
    protected final boolean applyProperty(String str, String str2) {
        if (super.applyProperty(str, str2)) {
            return true;
        }
        if (str.equalsIgnoreCase("bar")) {
            // The bar text is parsed as an int and mapped through DpaType.byId.
            this.barValue = DpaType.byId(StringUtils.parseInt(str2));
        } else if (!str.equalsIgnoreCase("tpr")) {
            return false;
        } else {
            this.tprValue = StringUtils.parseInteger(str2);
        }
        return true;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        ParcelUtils.writeNullableEnum(parcel, barValue);
        ParcelUtils.writeNullableInt(parcel, tprValue);
    }
}
