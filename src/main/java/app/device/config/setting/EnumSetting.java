/*
 * Base for enum-valued settings: keeps current and saved constants, compares them by identity, and
 * leaves the text and JSON conversions to subclasses through enumToString, enumFromString and
 * enumFromRecord. Parcels carry the two constants through ParcelUtils. defValue is used directly
 * when there is no parcel and is passed to readEnumOrDefault for each read.
 */
package app.device.config.setting;

import android.os.Parcel;

import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.water.setup.ResultListener;

public abstract class EnumSetting<E extends Enum<E>>
        extends SettingBase<EnumSetting<E>> {

    private E value;
    private E savedValue;


// ========================= init() =========================================
    EnumSetting(ResultListener owner, Parcel in, E defValue) {
        super(owner, in);

        if(in==null) {
            savedValue = value = defValue;
        }//end if no parcel
        else {
            value      = ParcelUtils.readEnumOrDefault(in, defValue);
            savedValue = ParcelUtils.readEnumOrDefault(in, defValue);
        }
    }

//  ========================= subclass must override()  =================================
    abstract String enumToString(E e);
    /**
     * Used by loadValue; the result becomes both the current and saved value.
     */
    protected abstract E enumFromString(String s);

    /**
     * Used by loadFromRecord to turn a JSON record into a constant.
     */
    protected abstract E enumFromRecord(JsonReader fromJSON);


// ========================= getters / setters ==============================
    public final void setBoth(E value) {
        // Sets both copies without notifying the owner or touching the forced-write flag, so
        // afterwards hasChanged is false.
        this.savedValue = value;
        this.value  = value;
    }

    public boolean setValue(E value) {
        if(this.value == value)
            return false;
        this.value = value;
        this.notifyOwner();
        return true;
    }// end setValue()


    public final E getValue() {
        return(this.value);
    }

    @Override
    final String valueAsString() {
        return this.enumToString(this.value);
    }

    @Override
    final boolean hasChanged() {
        return (this.value!=this.savedValue);
    }

    @Override
    public final void loadValue(String s) {
        this.savedValue = this.value
                = this.enumFromString(s);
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
        ParcelUtils.writeEnum(out, this.value);
        ParcelUtils.writeEnum(out, this.savedValue);
    }//end writeToParcel2()


    @Override
    final void commit() {
        // Reuses setBoth, making the current constant the saved one.
        this.setBoth(this.value);
    }

    public final void assignAndMarkSaved(E v) {
        // Like setBoth, but also clears the forced-write flag, so a following write pass sends
        // nothing for this setting.
        this.savedValue = v;
        this.value      = v;
        this.markSaved();
    }//end assignAndMarkSaved()


    public final void    loadFromRecord(JsonReader fromJSON) {
        this.value = this.savedValue
                   = this.enumFromRecord(fromJSON);
    }//end loadFromRecord()

}// end EnumSetting
