/*
 * Keeps an int setting as current and saved values, treats any difference as a change, and sends
 * the value as a decimal string. setValue edits only the current value and notifies the owner.
 * loadValue, loadFromRecord and assignAndMarkSaved set both, and commit or revert realign them
 * after a write pass.
 */
package app.device.config.setting;

import android.os.Parcel;

import app.core.StringUtils;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.water.setup.ResultListener;

/**
 * <code>IntSetting</code><p/>
 *
 *      Integer setting.
 **/
public class IntSetting
        extends SettingBase<IntSetting> {

    private int value;
    private int savedValue;


// ========================= init() =========================================
    public IntSetting(ResultListener owner, int defValue) {
        this(owner, null, defValue);
    }

    public IntSetting(ResultListener owner, Parcel in, int _default) {
        super(owner, in);

        if(in==null) {
            // Without a parcel both copies take the default, so the setting starts unchanged.
            savedValue = value = _default;
        }//end if no parcel
        else {
            value      = ParcelUtils.readInt(in);
            savedValue = ParcelUtils.readInt(in);
        }
    }


// ========================= getters / setters ==============================
    public final void assignAndMarkSaved(int v) {
        // Sets both copies and clears the forced-write flag, so the next write pass skips this
        // setting; the owner is not notified.
        this.savedValue = v;
        this.value      = v;
        this.markSaved();
    }

    public final boolean setValue(int value) {
        if(this.value == value)
            return false;
        this.value = value;
        this.notifyOwner();
        return true;
    }// end setValue()

    public final int getValue() {
        return(this.value);
    }

    @Override
    public String valueAsString() {
        // Decimal text, e.g. 42 gives "42"; SyncIntervalSetting overrides this for positive
        // values.
        return "" + (int) this.value;
    }

    @Override
    public final boolean hasChanged() {
        return (this.value!=this.savedValue);
    }

    @Override
    public final void loadValue(String s) {
        this.savedValue = this.value
                = StringUtils.toInt(s);
    }

    @Override
    public final void revert() {
        super.revert();
        this.value = this.savedValue;
    }

//  ========================= functionality  ========================================
    @Override
    public final void writeToParcel2(Parcel out) {
        super.writeToParcel2(out);
        ParcelUtils.writeInt(out, this.value);
        ParcelUtils.writeInt(out, this.savedValue);
    }//end writeToParcel2()


    @Override
    final void commit() {
        this.savedValue = this.value;
    }


    public final void loadFromRecord(JsonReader fromJSON) {
        this.value = this.savedValue
                 = fromJSON.value().asInt();
    }//end loadFromRecord()


    /**
     * Goes through setValue, so the owner hears about it only when the cached value differs; the
     * return value says whether it did.
     */
    public final boolean copyFrom(IntSetting cached) {
        return this.setValue(cached.getValue());
    }

}// end IntSetting
