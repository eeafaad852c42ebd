/*
 * Alarm sources for a flushing device, each carrying alarm, warning and clear codes for
 * AlarmBuilder.buildAlarm. fromCode turns a device code string into a constant. isLatching is
 * false for every constant, so buildAlarm never reports a flush alarm as latching.
 */
package d.a.c.a.h.panel.alarm;

import app.core.StringUtils;
import app.resources.ids.StringIds;

public enum FlushAlarm implements AlarmBuilder.AlarmSource
{
    /**
     * Constructor order is alarm code, warning code, clear code.
     */
    pressureSensorError(StringIds.flushPressureSensorErrorAlarmText, StringIds.flushPressureSensorErrorWarningText, StringIds.flushPressureSensorErrorClearText),
    temperatureSensorError(StringIds.flushTemperatureSensorErrorAlarmText, StringIds.flushTemperatureSensorErrorWarningText, StringIds.flushTemperatureSensorErrorClearText),
    flowSensorError(StringIds.flushFlowSensorErrorAlarmText, StringIds.flushFlowSensorErrorWarningText, StringIds.flushFlowSensorErrorClearText),
    soleNoIdError(StringIds.flushSoleNoIdErrorAlarmText, StringIds.flushSoleNoIdErrorWarningText, StringIds.flushSoleNoIdErrorClearText),
    funnelSensorError(StringIds.flushFunnelSensorErrorAlarmText, StringIds.flushFunnelSensorErrorWarningText, StringIds.flushFunnelSensorErrorClearText),
    lowPressure(StringIds.flushLowPressureAlarmText, StringIds.flushLowPressureWarningText, StringIds.flushLowPressureClearText),
    lowBattery(StringIds.flushLowBatteryAlarmText, StringIds.flushLowBatteryWarningText, StringIds.flushLowBatteryClearText),
    stagnationFlushing(StringIds.flushStagnationFlushingAlarmText, StringIds.flushStagnationFlushingWarningText, StringIds.flushStagnationFlushingClearText),
    periodicFlushing(StringIds.flushPeriodicFlushingAlarmText, StringIds.flushPeriodicFlushingWarningText, StringIds.flushPeriodicFlushingClearText),
    /**
     * fromCode never returns these last three constants; no code string maps to them.
     */
    lowPressure2(StringIds.flushLowPressure2AlarmText, StringIds.flushLowPressure2WarningText, StringIds.flushLowPressure2ClearText),
    temperatureFlushing(StringIds.flushTemperatureFlushingAlarmText, StringIds.flushTemperatureFlushingWarningText, StringIds.flushTemperatureFlushingClearText),
    tooManyFlushes(StringIds.flushTooManyFlushesAlarmText, StringIds.flushTooManyFlushesWarningText, StringIds.flushTooManyFlushesClearText);

    private final int alarmCode;
    private final int warningCode;
    private final int clearCode;

    private FlushAlarm(int alarmCode, int warningCode, int clearCode)
    {
        this.alarmCode = alarmCode;
        this.warningCode = warningCode;
        this.clearCode = clearCode;
    }

    public static final FlushAlarm fromCode(String code)
    {
        // Matching runs on the normalized string against lowercase literals. normalize must not
        // return null, because a switch on a null String throws NullPointerException.
        String normCode = StringUtils.normalize(code);
        // Codes a1 to a9 map to the first nine constants in declaration order; any other string
        // returns null.
        switch (normCode)
        {
            case "a1": 
                return pressureSensorError;
            case "a2": 
                return temperatureSensorError;
            case "a3": 
                return flowSensorError;
            case "a4": 
                return soleNoIdError;
            case "a5": 
                return funnelSensorError;
            case "a6": 
                return lowPressure;
            case "a7": 
                return lowBattery;
            case "a8": 
                return stagnationFlushing;
            case "a9": 
                return periodicFlushing;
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
        // Constant false: flush alarms never latch, whatever active flag is passed to buildAlarm.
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
