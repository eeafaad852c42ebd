/*
 * A scheduled record, read from a parcel or built from a flag. It gives paired primary and
 * secondary views of its text, date and hint, and forwards itself to one registered listener when
 * a result arrives.
 */
package app.chart.model;

import android.os.Parcel;

import app.device.config.ScheduledRecord;
import app.water.setup.ResultListener;
import app.device.model.SystemStatus;
import app.core.StringUtils;

import java.util.Date;

final class PeriodDayItem extends ScheduledRecord {
    /**
     * Null until register is called; until then onResult does nothing.
     */
    private ResultListener listener = null;

    PeriodDayItem(Parcel parcel) {
        super(parcel);
    }

    PeriodDayItem(boolean flag) {
        super(flag);
    }

    @Override
    public final void register(ResultListener resultListener) {
        this.listener = resultListener;
    }

    final boolean isEnabled() {
        return getScheduleHandler().isValid(true);
    }

    /**
     * primary selects name, otherwise description; callers get null, never an empty or placeholder
     * string.
     */
    final String getDisplayValue(boolean primary) {
        String str = primary ? this.name : this.description;
        // "FF" and "00" stand for an unset value
        if (StringUtils.isEmpty(str) || StringUtils.equalsText(str, "FF") || StringUtils.equalsText(str, "00")) {
            return null;
        }
        return str;
    }

    final Date getDate(boolean primary) {
        return primary ? this.createdDate : this.dateTime;
    }

    final boolean isOsHint(boolean primary, SystemStatus systemStatus) {
        // The secondary view ignores the record and tests only the given status.
        return primary ? this.inhibited : systemStatus == SystemStatus.osHint;
    }

    @Override
    public final void onResult(Object obj) {
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onResult(this);
        }
    }
}
