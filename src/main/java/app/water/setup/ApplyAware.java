/*
 * Declares the apply step a panel runs against a chart, with a flag that chooses whether it
 * applies to the group.
 */
package app.water.setup;

import android.content.Context;

import app.chart.model.ScreenBase;

public interface ApplyAware extends PanelBase
{
    void apply(Context context, ScreenBase chart, boolean toGroup);
}
