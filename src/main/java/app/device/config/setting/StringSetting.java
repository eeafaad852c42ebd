/*
 * Keeps a string setting as current and saved text, compared with StringUtils.areEqual, and hands
 * the current text as is to the writers. setValue and loadValue pass input through
 * StringUtils.normalize first, while defaults, parcels and JSON records are stored as given.
 */
package app.device.config.setting;

import android.os.Parcel;

import app.core.StringUtils;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.water.setup.ResultListener;

public final class StringSetting
        extends SettingBase<StringSetting> {

    private String value;
    private String savedValue;


// ========================= init() =========================================
    public StringSetting(ResultListener owner, Parcel in, String defValue) {
        super(owner, in);

        if(in==null) {
            this.savedValue = this.value = defValue;
        }//end if no parcel
        else {
            // Read in the order writeToParcel2 writes them, after the base class's forced-write
            // flag.
            this.value      = ParcelUtils.readNullableString(in);
            this.savedValue = ParcelUtils.readNullableString(in);
        }
    }

// ========================= getters / setters ==============================
    public final String getValue() {
        return(this.value);
    }

    @Override
    final String valueAsString() {
        return this.value;
    }

    @Override
    final boolean hasChanged() {
        return (!StringUtils.areEqual(this.value, this.savedValue));
    }

    @Override
    public final void loadValue(String s) {
        this.savedValue = this.value = StringUtils.normalize(s);
    }

    @Override
    final void revert() {
        super.revert();
        this.value = this.savedValue;
    }

    public final boolean setValue(String value) {
        // Normalizing before comparing means inputs that normalize to the current text are not
        // treated as changes and do not notify the owner.
        value = StringUtils.normalize(value);
        if(StringUtils.areEqual(this.value, value))
            return false;

        this.value = value;

        this.notifyOwner();
        return true;
    }// end setValue()

    @Override
    public final void writeToParcel2(Parcel out) {
        super.writeToParcel2(out);
        ParcelUtils.writeString(out, this.value);
        ParcelUtils.writeString(out, this.savedValue);
    }//end writeToParcel2()


    @Override
    final void commit() {
        this.savedValue = this.value;
    }


    public final void    loadFromRecord(JsonReader fromJSON) {
        // Uses the JSON value's toString without normalize, and stores it as both current and
        // saved text.
        this.value = this.savedValue
                = fromJSON.value().toString();
    }//end loadFromRecord()


    public final boolean copyFrom(StringSetting cached) {
        return this.setValue(cached.getValue());
    }

}// end StringSetting
