/*
 * One monthly chart point with its update time and a cached date label, plus the axis value
 * formatter that MonthChartBuilder hands out.
 */
package app.chart.model;

import java.text.DateFormat;
import java.util.Date;

import app.core.DateFormatter;
import app.core.StringUtils;
import app.device.config.TimestampedValue;

final class MonthEntry extends TimestampedValue {
    static final class MonthAxisFormatter extends c.a.a.a.e.e_2 {
        @Override
        public final String d(float value) {
            // Zero gives an empty label; values below 10, negatives included, pass 1 to
            // formatNumber, and larger ones pass 0.
            return value == 0.0f ? "" : StringUtils.formatNumber(value, value < 10.0f ? 1 : 0, false);
        }
    }

    private String label = null;

    MonthEntry(int index) {
        super(index);
    }

    final Date getDate() {
        return this.lastUpdate;
    }

    final String formatDate(DateFormat dateFormat) {
        if (this.label == null) {
            this.label = DateFormatter.format(dateFormat, this.lastUpdate);
        }
        return this.label;
    }
}
