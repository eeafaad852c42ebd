/*
 * Measured value that exposes its update time and caches one formatted version of it.
 */
package app.chart.model;

import java.text.DateFormat;
import java.util.Date;

import app.core.DateFormatter;
import app.device.config.MeasuredValue;

final class DateLabel extends MeasuredValue {
    private String formattedDate = null;

    DateLabel(int index) {
        super(index);
    }

    final Date getDate() {
        return this.updatedAt;
    }

    /**
     * Formats once and keeps the text, so later calls ignore the dateFormat passed and any later
     * change to updatedAt.
     */
    final String formatDate(DateFormat dateFormat) {
        if (this.formattedDate == null) {
            this.formattedDate = DateFormatter.format(dateFormat, this.updatedAt);
        }
        return this.formattedDate;
    }
}
