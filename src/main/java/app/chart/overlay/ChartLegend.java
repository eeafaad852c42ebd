package app.chart.overlay;

/**
 * A second line of text on a chart's plot area (such as the year label), set up fluently.
 */
public final class ChartLegend extends c.a.a.a.c.c_2 {

    /** Shows or hides the text. */
    public final ChartLegend withVisible(boolean visible) {
        g(visible);
        return this;
    }

    /** The edge of the plot area, top or bottom, the text stands at. */
    public final ChartLegend withVerticalAlignment(c.a.a.a.c.e_2.f alignment) {
        this.verticalAlign = alignment;
        return this;
    }

    /** Distance from the plot area's edges in pixels. */
    public final ChartLegend withMargin(int px) {
        this.offset = px;
        return this;
    }

    /** Text size in pixels. */
    public final ChartLegend withLabelSize(int px) {
        this.textSize = px;
        return this;
    }
}
