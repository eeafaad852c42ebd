/*
 * A parcel-restored upgrade record for a scheduled device. It opens the action buttons page for an
 * alarm and counts as active while its upgrade is valid.
 */
package app.chart.model;

import android.content.Context;
import android.os.Parcel;

import app.device.config.ParcelableUpgradeRecord;
import app.water.setup.RecordDevice;
import app.ui.subpage.ActionButtonsPage;
import app.resources.ids.StringIds;

public final class ReminderCycleItem extends ParcelableUpgradeRecord<DeviceTimeUtils.ScheduledDevice> implements RecordDevice {
    ReminderCycleItem(Parcel parcel, DeviceTimeUtils.ScheduledDevice scheduledDevice) {
        super(parcel, scheduledDevice);
    }

    @Override
    public final void showRecord(Context context, AlarmItem alarmItem) {
        ActionButtonsPage.launch(context, alarmItem, 2);
    }

    @Override
    public final boolean isActive() {
        return getUpgrade().isValid(true);
    }

    @Override
    public final int getCount() {
        // Despite the name, this returns a string resource id for the reminder title.
        return StringIds.reminderTitle;
    }
}
