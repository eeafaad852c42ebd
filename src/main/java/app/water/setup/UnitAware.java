package app.water.setup;

import app.chart.model.TimerItem;

/**
 * A panel that provides a TimerItem builder for its unit.
 */
public interface UnitAware extends PanelBase
{
    TimerItem.Builder getUnit();
}
