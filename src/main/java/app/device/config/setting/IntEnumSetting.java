/*
 * Maps enum settings to and from a plain integer index, so the subclass's indexOf and
 * enumFromIndex alone decide the value sent and the value read back from text or JSON.
 */
package app.device.config.setting;

import android.os.Parcel;

import app.core.StringUtils;
import app.data.model.JsonReader;
import app.water.setup.ResultListener;

/**
 * <code>IntEnumSetting<E></code><p/>
 *
 *      Enum setting stored and sent as its integer index.
 **/
public abstract class IntEnumSetting<E extends Enum<E>>
        extends EnumSetting<E> {


// ========================= init() =========================================
    protected IntEnumSetting(
            ResultListener owner,
                     Parcel in,
                    E defValue
            ) {
        super(owner, in, defValue);
    }


    //  ====================== subclass must override()  =========================
    protected abstract int indexOf(E e);
    protected abstract E enumFromIndex(int i);


//  ====================================================================
    @Override
    final String enumToString(E v) {
        // Sends the index in decimal; for example, indexOf returning 3 gives "3", which
        // enumFromString turns back through StringUtils.toInt and enumFromIndex(3).
        return ""+ this.indexOf(v);
    }


// ========================= functionality ==================================
    @Override
    protected final E enumFromRecord(JsonReader fromJSON) {
        return this.enumFromIndex(fromJSON.value().asInt());
    }

    @Override
    protected final E enumFromString(String text) {
        return this.enumFromIndex(StringUtils.toInt(text));
    }

}// end IntEnumSetting
