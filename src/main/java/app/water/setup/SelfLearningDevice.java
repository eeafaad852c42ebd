/*
 * Combines a phased device over scheduled-device data, whose phase is a cycle info item, with a
 * unit-aware panel.
 */
package app.water.setup;

import app.chart.model.CycleInfoItem;
import app.chart.model.DeviceTimeUtils.ScheduledDevice;

public interface SelfLearningDevice extends PhasedDevice<CycleInfoItem, ScheduledDevice>, UnitAware
{
}
