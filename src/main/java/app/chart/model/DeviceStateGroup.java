package app.chart.model;

import java.util.List;

/**
 * Group of DeviceStateBase entries on one page. The primary entry speaks for the group, and the
 * number of entries is fixed when the group is made.
 */
final class DeviceStateGroup extends DeviceTimeUtils.SizedDeviceGroup<DeviceTimeUtils.DeviceEntry<DeviceTimeUtils.ScheduledDevice>> {
    DeviceStateGroup(List<? extends DeviceTimeUtils.DeviceEntry<DeviceTimeUtils.ScheduledDevice>> devices) {
        super(devices);
    }
}
