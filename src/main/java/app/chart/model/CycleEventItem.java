/*
 * Usage settings restored from a parcel and bound to a static device; nothing added.
 */
package app.chart.model;

import android.os.Parcel;

final class CycleEventItem extends BaseUsageSettings<DeviceTimeUtils.StaticDevice> {
    CycleEventItem(Parcel parcel, DeviceTimeUtils.StaticDevice staticDevice) {
        super(parcel, staticDevice);
    }
}
