/*
 * Inflates the fixed legend layout of the statistics bar chart; it keeps no state and binds no
 * data, so all its content comes from that layout.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import app.resources.ids.ViewIds2;

import de.zentedor.tools.ui.ViewBase;

public final class UiStatisticBarChartLegendView extends ViewBase {
    public UiStatisticBarChartLegendView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected final int getLayoutId() {
        return ViewIds2.ui_statistic_bar_chart_legend_view;
    }
}
