package app.chart.model;

import android.content.Context;

import app.device.config.UpgradableDevice;
import app.chart.model.DeviceTimeUtils.ScheduledDevice;
import app.resources.ids.StringIds;
import app.ui.subpage.ProfilesOverviewPage;
import app.water.setup.RecordDevice;
import app.water.setup.SelfLearningDevice;

/**
 * Opens the same overview page as AbstractReportScreen.apply, but with mode 2.
 */
public final class SummaryPage extends UpgradableDevice<ScheduledDevice, CycleInfoItem> implements SelfLearningDevice, RecordDevice {
    /**
     * Construct a new summary item.
     *
     * @param data  Data that identifies the device
     * @param value Flag passed on to the base class
     */
    SummaryPage(ScheduledDevice data, boolean value) {
        super(data, new CycleInfoItem(), value);
    }

    /**
     * Check whether the item is active
     *
     * @return Result of the upgrade helper's check
     */
    @Override
    public final boolean isActive() {
        // The check is always called with true, and the upgrade helper decides the result.
        return getUpgradeHelper().isValid(true);
    }

    /**
     * Get the label of this item
     *
     * @return String resource ID
     */
    @Override
    public final int getCount() {
        // Returns a string resource ID for the label, not a number of entries.
        return StringIds.label_summary;
    }

    /**
     * Show details of the record for this item.
     *
     * @param context Application context
     * @param command Device package with device data
     */
    @Override
    public final void showRecord(Context context, AlarmItem command) {
        ProfilesOverviewPage.launch(context, command, 2);
    }
}
