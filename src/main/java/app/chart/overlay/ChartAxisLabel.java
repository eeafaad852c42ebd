package app.chart.overlay;

import android.graphics.Paint;

/**
 * The caption a chart writes on its plot area (the sensor title or unit), set up fluently.
 */
public final class ChartAxisLabel extends c.a.a.a.c.c_2 {

    /** Text size in pixels. */
    public final ChartAxisLabel withTextSize(int px) {
        this.textSize = px;
        return this;
    }

    /** Distance from the plot area's edges in pixels. */
    public final ChartAxisLabel withOffset(int px) {
        this.offset = px;
        return this;
    }

    /** The side of the plot area the text stands at. */
    public final ChartAxisLabel withAlign(Paint.Align align) {
        this.align = align;
        return this;
    }
}
