/*
 * A water-level gauge entry that exposes its update date and a cached date label. It also supplies
 * an axis formatter that blanks zero.
 */
package app.chart.model;

import java.text.DateFormat;
import java.util.Date;

final class DayChartItem extends app.device.config.WaterLevelGauge {

    private String labelCache = null;

    DayChartItem(int i, app.water.setup.LiquidType type) {
        super(i, type);
    }

    final Date getDate() {
        return this.updatedAt;
    }

    final String label(DateFormat dateFormat) {
        if (labelCache == null)
            labelCache = app.core.DateFormatter.format(dateFormat, this.updatedAt);

        return labelCache;
    }

    static final class ValueAxisFormatter extends c.a.a.a.e.e_2 {

        @Override
        public final String d(float value) {
            if (value == 0.0f) return "";
            // For example, 7.5 keeps one decimal while 12 keeps none.
            return app.core.StringUtils.formatDecimal(value, value < 10.0f ? 1 : 0, false);
        }
    }
}
