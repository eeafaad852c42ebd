/*
 * Declares how a panel shows information about a chart screen in a given Context.
 */
package app.water.setup;

import android.content.Context;

import app.chart.model.ScreenBase;

public interface InfoShower extends PanelBase
{
    void showInfo(Context context, ScreenBase chart);
}
