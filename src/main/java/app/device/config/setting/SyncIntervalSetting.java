/*
 * An IntSetting starting at 0 whose value, when positive, is sent as HexParser.toHex of the value
 * plus 5; values of 0 or below are sent in decimal as IntSetting does. The static helpers map a
 * spinner position to a period in seconds and build the option spans shown for choosing an
 * interval.
 */
package app.device.config.setting;

import android.os.Parcel;

import app.core.HexParser;
import app.format.ParamValue;
import app.format.field.IntRangeField;
import app.resources.ids.StringIds;
import app.water.setup.ResultListener;
import app.widget.range.base.BaseRange;

public final class SyncIntervalSetting
        extends IntSetting {

// ========================== init() ========================================
    public SyncIntervalSetting(ResultListener owner) {
        this(owner, null);
    }

    public SyncIntervalSetting(ResultListener owner, Parcel in) {
        super(owner, in, 0);
    }


// ========================= getters / setters / statics ====================
    public static final int intervalSeconds(int spin) {
        // Positions 0 to 5 give 900, 1800, 3600, 7200, 14400 and 28800 seconds; any other position
        // gives 0.
        switch(spin) {
            case 0: return(15/* m */ * 60);
            case 1: return(30/* m */ * 60);
            case 2: return( 1/* h */ * 60 * 60);
            case 3: return( 2/* h */ * 60 * 60);
            case 4: return( 4/* h */ * 60 * 60);
            case 5: return( 8/* h */ * 60 * 60);
        }//end switch(spinnerValue)

        return 0;
    }//end intervalSeconds()


    /**
     * Builds four spans in order, labelled with the minutes, hour, hours and hours string
     * resources.
     */
    public static final ParamValue createOptions() {
        BaseRange span;

        ParamValue paramValue = new ParamValue();
        span = IntRangeField.createSpanFlag(15, 15, 2, true);
        span.getSuffix().setResId(StringIds.minutes);
        paramValue.add(span);

        span = IntRangeField.createSpanFlag(1, 1, 1, true);
        span.getSuffix().setResId(StringIds.hour);
        paramValue.add(span);

        span = IntRangeField.createSpanFlag(2, 2, 2, true);
        span.getSuffix().setResId(StringIds.hours);
        paramValue.add(span);

        span = IntRangeField.createSpanFlag(8, 1, 1, true);
        span.getSuffix().setResId(StringIds.hours);
        paramValue.add(span);
        return paramValue;
    }//end createOptions()


    public final boolean isEnabledAndChanged() {
        // A value of 0 or below counts as not enabled even when it differs from the saved one.
        return this.getValue() > 0 && this.hasChanged();
    }//end isEnabledAndChanged()


// ========================= overrides ======================================
    @Override
    public final String valueAsString() {
        int spinValue = this.getValue();
        if (spinValue <= 0)
            return super.valueAsString();

        // For example a value of 3 passes 8 to HexParser.toHex.
        return HexParser.toHex(5+ spinValue);
    }//end valueAsString()

}//end SyncIntervalSetting
