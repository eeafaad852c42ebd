/*
 * Keeps a current and saved Date, both null when no parcel is given. Equality goes through
 * DateFormatter.areEqual, both for change detection and for setValue's no-op check. The value is
 * sent as the normalized DateFormatter text of the current date.
 */
package app.device.config.setting;

import android.os.Parcel;

import app.contact.sync.XmlUtils;
import app.core.DateFormatter;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.water.setup.ResultListener;

import java.util.Date;

public final class DateSetting
        extends SettingBase<DateSetting> {

    private Date value;
    private Date savedValue;


// ========================== init() ========================================
    public DateSetting(ResultListener owner) {
        this(owner, null);
    }

    public DateSetting(ResultListener owner, Parcel in) {
        super(owner, in);

        if(in==null) {
            // Both copies start null, so hasChanged stays false until setValue supplies a date
            // that DateFormatter.areEqual treats as different.
            this.savedValue = this.value = null;
        }//end if no parcel
        else {
            this.value = ParcelUtils.readDate(in);
            this.savedValue = ParcelUtils.readDate(in);
        }
    }//end CTOR


// ========================= getters / setters ==============================
    public final Date getValue() {
        return this.value;
    }

    @Override
    public final String valueAsString() {
        return StringUtils.normalize(DateFormatter.format(this.value));
    }//end valueAsString()

    @Override
    public final boolean hasChanged() {
        return !DateFormatter.areEqual(this.value, this.savedValue);
    }

    @Override
    public final void loadValue(String s) {
        // Parses the text with XmlUtils.parseDate and stores the result as both current and saved
        // value, so a loaded date is not a pending change.
        this.value = this.savedValue
                   = XmlUtils.parseDate(s);
    }//end loadValue()

    @Override
    final void revert() {
        super.revert();
        this.value = this.savedValue;
    }//end revert()


// ========================= functionality ==================================
    @Override
    public final void writeToParcel2(Parcel out) {
        super.writeToParcel2(out);
        // Current value first, then saved, matching the read order in the parcel constructor.
        ParcelUtils.writeDate(out, this.value);
        ParcelUtils.writeDate(out, this.savedValue);
    }//end writeToParcel2()


    @Override
    final void commit() {
        this.savedValue = this.value;
    }


    public final boolean setValue(Date value) {
        if (DateFormatter.areEqual(this.value, value))
            return false;

        this.value = value;
        this.notifyOwner();
        return true;
    }//end setValue()

}//end DateSetting()
