/*
 * A BooleanSetting that starts off and sends an empty value. It reports a change only when
 * switched on relative to its saved state, so switching off is never written unless the
 * forced-write flag is set.
 */
package app.device.config.setting;

import android.os.Parcel;

import app.water.setup.ResultListener;

public final class ToggleSetting
        extends BooleanSetting {

// ========================= init() ====================================
    public ToggleSetting(ResultListener owner) {
        this(owner, null);
    }

    public ToggleSetting(ResultListener _owner, Parcel in) {
        super(_owner, in, false);
    }


// ========================== overrides() ======================================
    @Override
    final String valueAsString() {
        return "";
    }

    @Override
    final boolean hasChanged() {
        return super.hasChanged() && this.getValue();
    }

}//end ToggleSetting
