/*
 * Declares an item panel over general device data that also exposes a self-learning phase item of
 * the given cycle type.
 */
package app.water.setup;

import app.chart.model.AbstractCycleItem;
import app.chart.model.DeviceTimeUtils;

public interface PhasedDevice<SelfLearningPhase extends AbstractCycleItem, General extends DeviceTimeUtils.DeviceData> extends ItemPanel<General>
{
    SelfLearningPhase getSelfLearningPhase();
}
