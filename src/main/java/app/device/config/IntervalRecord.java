/*
 * Adds two optional integers and a hardness unit to the device item builder, each settable from a
 * keyed string property and carried through a parcel. applyProperty lets the parent claim a key
 * first. It returns false for unknown keys, so callers can chain to further handlers. Null marks a
 * value that was never supplied.
 */
package app.device.config;

import android.os.Parcel;

import app.chart.model.DeviceTimeUtils.DeviceItemBase.DeviceItemBuilder;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.device.model.HardnessUnit;

public abstract class IntervalRecord extends DeviceItemBuilder {

    public Integer ssValue;

    public Integer owhValue;

    public HardnessUnit whuMode;

    protected IntervalRecord(final int start1, final int start2) {
        super(start1, start2);
        ssValue = null;
        owhValue = null;
        whuMode=null;
    }

    protected IntervalRecord(final Parcel in) {
        super(in);
        // Reads follow the order of writeToParcel: ss, owh, then the unit enum. Changing one order
        // without the other shifts every later field.
        ssValue = ParcelUtils.readNullableInt(in);
        owhValue = ParcelUtils.readNullableInt(in);
        whuMode = (HardnessUnit) ParcelUtils.readEnum(in,HardnessUnit.class);
    }

    @Override
    protected boolean applyProperty(final String key, final String value) {
        if (super.applyProperty(key, value))
            return true;
        if (key.equalsIgnoreCase("ss"))
            ssValue = StringUtils.parseInteger(value);
        else if (key.equalsIgnoreCase("owh"))
            owhValue = StringUtils.parseInteger(value);
        else if(key.equalsIgnoreCase("whu"))
            whuMode=HardnessUnit.fromNullable(StringUtils.parseInteger(value));
        else
            return false;
        return true;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeNullableInt(dest, ssValue);
        ParcelUtils.writeNullableInt(dest, owhValue);
        ParcelUtils.writeNullableEnum(dest, whuMode);
    }

}
