/*
 * Two pump alarm sources for AlarmBuilder.buildAlarm. fromCode maps a1 and a2 to them in
 * declaration order and returns null for anything else. Neither constant latches.
 */
package d.a.c.a.h.panel.alarm;

import app.core.StringUtils;
import app.resources.ids.StringIds;

public enum PumpAlarm implements AlarmBuilder.AlarmSource
{
    /**
     * Arguments are alarm, warning and clear codes, in that order.
     */
    dpaPumpModbusCommError(StringIds.pumpModbusCommErrorAlarmText, StringIds.pumpModbusCommErrorWarningText, StringIds.pumpModbusCommErrorClearText),
    dpaLiquidLowLevel(StringIds.pumpLiquidLowLevelAlarmText, StringIds.pumpLiquidLowLevelWarningText, StringIds.pumpLiquidLowLevelClearText);

    private final int alarmCode;
    private final int warningCode;
    private final int clearCode;

    private PumpAlarm(int alarmCode, int warningCode, int clearCode)
    {
        this.alarmCode = alarmCode;
        this.warningCode = warningCode;
        this.clearCode = clearCode;
    }

    public static final PumpAlarm fromCode(String code)
    {
        // The normalized string must be non-null, since switching on a null String throws
        // NullPointerException.
        String normCode = StringUtils.normalize(code);
        switch (normCode)
        {
            case "a1": 
                return dpaPumpModbusCommError;
            case "a2": 
                return dpaLiquidLowLevel;
        }
        return null;
    }

    @Override
    public final int getClearCode()
    {
        return this.clearCode;
    }

    @Override
    public final boolean isLatching()
    {
        return false;
    }

    @Override
    public final int getWarningCode()
    {
        return this.warningCode;
    }

    @Override
    public final int getAlarmCode()
    {
        return this.alarmCode;
    }
}
