package app.chart.model;

import app.core.ArrayUtils;
import app.core.DateFormatter;
import app.core.StringUtils;
import app.device.config.TimedFloatSeries;

import java.text.DateFormat;

/**
 * Series with a cached, formatted last update date.
 */
final class DateAxisSeries extends TimedFloatSeries {
    /**
     * Cached result of {@link #formatDate(DateFormat)}.
     */
    private String cachedLabel = null;

    /**
     * Create a series with a particular identifier.
     *
     * @param dataId Unique data identifier
     */
    DateAxisSeries(int dataId) {
        super(dataId);
    }

    /**
     * Format the date and cache it.
     *
     * @param format Format to format date with
     * @return Last date, formatted
     */
    final String formatDate(DateFormat format) {
        // Formatted only once. Later calls return the first string, even with another format or a
        // newer lastUpdate.
        if (cachedLabel == null) {
            cachedLabel = DateFormatter.format(format, lastUpdate);
        }
        return cachedLabel;
    }

    /**
     * Formatter that labels only the last entry of a {@link DateAxisSeries}, with the number of entries.
     */
    static final class AxisValueFormatter extends c.a.a.a.e.e_2 {
        /**
         * Always empty, so this method never yields a label.
         */
        @Override
        public final String d(float value) {
            return "";
        }

        @Override
        public final String c(float value, c.a.a.a.d.c_2 axis, int index) {
            // Other axis types and series without values always get an empty label.
            if (axis instanceof DateAxisSeries && ((DateAxisSeries) axis).hasValues()) {
                float[] values = axis.z();
                // Only the last index is labelled, with the number of values. With 12 values,
                // index 11 shows "12" and indices 0 to 10 stay empty.
                if (ArrayUtils.hasFloatIndex(values, index) && index == values.length - 1) {
                    return StringUtils.formatNumber(values.length);
                }
            }
            return "";
        }
    }
}
