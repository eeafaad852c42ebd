/*
 * Holds a boolean setting as a current value plus the last saved value, reports a change whenever
 * the two differ, and renders the value as "1" or "0" for the writers in SettingBase. Defaults,
 * strings and JSON records set both copies at once, while setValue moves only the current one and
 * notifies the owner. commit or revert then brings the two back in line.
 */
package app.device.config.setting;

import android.os.Parcel;

import app.core.StringUtils;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.water.setup.ResultListener;

public class BooleanSetting
        extends SettingBase<BooleanSetting> {

    /**
     * The value as edited; savedValue is the value last loaded or committed.
     */
    private boolean value;
    private boolean savedValue;


// ========================== init() ========================================
    public BooleanSetting(
            ResultListener owner,
            boolean     defValue
    ) {
        this(owner, null, defValue);
    }

    public BooleanSetting(
            ResultListener owner,
                     Parcel in,
            boolean        defValue)
    {
        // The base constructor reads its forced-write flag first, so the two value reads below
        // must follow it in the order writeToParcel2 writes them.
        super(owner, in);

        if(in==null) {
            this.savedValue = this.value = defValue;
        }//end if no parcel
        else {
            this.value = ParcelUtils.readFlag(in);
            this.savedValue = ParcelUtils.readFlag(in);
        }
    }//end CTOR


// ========================= getters / setters ==============================
    public final boolean getValue() {
        return this.value;
    }

    @Override
    String valueAsString() {
        return (this.value ? "1" : "0");
    }

    @Override
    boolean hasChanged() {
        return this.value!=this.savedValue;
    }

    @Override
    public final void loadValue(String s) {
         // Sets both copies, so a freshly loaded value never counts as a change.
         this.savedValue = this.value = StringUtils.toBoolean(s);
    }

    @Override
    final void revert() {
        // Clears the forced-write flag before dropping the edit, so the next write pass sends
        // nothing unless the setting is edited again.
        super.revert();
        this.value = this.savedValue;
    }


// ========================= functionality ==================================
    @Override
    public final void writeToParcel2(Parcel out) {
        super.writeToParcel2(out);
        ParcelUtils.writeBoolean(out, this.value);
        ParcelUtils.writeBoolean(out, this.savedValue);
    }//end writeToParcel2()


    @Override
    final void commit() {
        this.savedValue = this.value;
    }


    public final void    loadFromRecord(JsonReader fromJSON) {
         this.value = this.savedValue
                    = fromJSON.value().asBoolean();
    }//end loadFromRecord()


    public final boolean copyFrom(BooleanSetting cached) {
        return this.setValue(cached.getValue());
    }

    /**
     * Whether setting the given value would still change this setting, e.g. isValid(true) is
     * false once a toggle has been switched on.
     */
    public final boolean isValid(boolean value) {
        return this.value != value;
    }

    public final boolean setValue(boolean value) {
        // Returns false and skips the owner callback when nothing would change, so setting the
        // same value twice notifies only once.
        if (this.value == value)
            return false;

        this.value = value;
        this.notifyOwner();
        return true;
    }//end setValue()

}//end BooleanSetting()
