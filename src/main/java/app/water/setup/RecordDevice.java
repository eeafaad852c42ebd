/*
 * Declares a panel over scheduled-device config that can show a record for an alarm item, report
 * whether it is active and give a count.
 */
package app.water.setup;

import android.content.Context;

import app.chart.model.AlarmItem;
import app.chart.model.DeviceTimeUtils.ScheduledDevice;

public interface RecordDevice extends PanelBase, ItemPanel<ScheduledDevice>
{
    void showRecord(final Context context, final AlarmItem chart);

    boolean isActive();

    int getCount();
}
