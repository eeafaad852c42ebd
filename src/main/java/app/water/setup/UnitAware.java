package app.water.setup;

import app.chart.model.ReportPhaseState;

/**
 * A panel that provides a ReportPhaseState builder for its unit.
 */
public interface UnitAware extends PanelBase
{
    ReportPhaseState.Builder getUnit();
}
