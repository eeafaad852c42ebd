/*
 * Declares how a panel shows the details of an alarm item in a given Context.
 */
package app.water.setup;

import android.content.Context;

import app.chart.model.AlarmItem;

public interface DetailsShower extends PanelBase
{
    void showDetails(final Context context, final AlarmItem chart);
}
