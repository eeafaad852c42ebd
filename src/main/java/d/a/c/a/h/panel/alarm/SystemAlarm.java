/*
 * Alarm sources for a system device, each carrying alarm, warning and clear codes for
 * AlarmBuilder.buildAlarm. fromCode maps one two-character code to each of the 17 constants.
 * isLatching is false for all of them, so unlike in WaterAlarm and SaltAlarm, even volumeLeakage
 * and timeLeakage never latch.
 */
package d.a.c.a.h.panel.alarm;

import app.core.StringUtils;
import app.resources.ids.StringIds;

public enum SystemAlarm implements AlarmBuilder.AlarmSource
{
    /**
     * Constructor order is alarm code, warning code, clear code; declaration order is also
     * fromCode's code order.
     */
    endSwitch(StringIds.systemEndSwitchAlarmText, StringIds.systemEndSwitchWarningText, StringIds.systemEndSwitchClearText),
    pressureSensorError(StringIds.systemPressureSensorErrorAlarmText, StringIds.systemPressureSensorErrorWarningText, StringIds.systemPressureSensorErrorClearText),
    pressureSensor2Error(StringIds.systemPressureSensor2ErrorAlarmText, StringIds.systemPressureSensor2ErrorWarningText, StringIds.systemPressureSensor2ErrorClearText),
    flowSensorError(StringIds.systemFlowSensorErrorAlarmText, StringIds.systemFlowSensorErrorWarningText, StringIds.systemFlowSensorErrorClearText),
    conductivitySensorError(StringIds.systemConductivitySensorErrorAlarmText, StringIds.systemConductivitySensorErrorWarningText, StringIds.systemConductivitySensorErrorClearText),
    conductivitySensor2Error(StringIds.systemConductivitySensor2ErrorAlarmText, StringIds.systemConductivitySensor2ErrorWarningText, StringIds.systemConductivitySensor2ErrorClearText),
    temperatureSensorError(StringIds.systemTemperatureSensorErrorAlarmText, StringIds.systemTemperatureSensorErrorWarningText, StringIds.systemTemperatureSensorErrorClearText),
    fillCyclesExceeded(StringIds.systemFillCyclesExceededAlarmText, StringIds.systemFillCyclesExceededWarningText, StringIds.systemFillCyclesExceededClearText),
    volumeLeakage(StringIds.systemVolumeLeakageAlarmText, StringIds.systemVolumeLeakageWarningText, StringIds.systemVolumeLeakageClearText),
    timeLeakage(StringIds.systemTimeLeakageAlarmText, StringIds.systemTimeLeakageWarningText, StringIds.systemTimeLeakageClearText),
    cartridgeVolumeWarning(StringIds.systemCartridgeVolumeWarningAlarmText, StringIds.systemCartridgeVolumeWarningWarningText, StringIds.systemCartridgeVolumeWarningClearText),
    cartridgeDepletedAlarm(StringIds.systemCartridgeDepletedAlarmAlarmText, StringIds.systemCartridgeDepletedAlarmWarningText, StringIds.systemCartridgeDepletedAlarmClearText),
    lowBattery(StringIds.systemLowBatteryAlarmText, StringIds.systemLowBatteryWarningText, StringIds.systemLowBatteryClearText),
    limaCommunicationError(StringIds.systemLimaCommunicationErrorAlarmText, StringIds.systemLimaCommunicationErrorWarningText, StringIds.systemLimaCommunicationErrorClearText),
    lowInputPressure(StringIds.systemLowInputPressureAlarmText, StringIds.systemLowInputPressureWarningText, StringIds.systemLowInputPressureClearText),
    targetPressureUnreachable(StringIds.systemTargetPressureUnreachableAlarmText, StringIds.systemTargetPressureUnreachableWarningText, StringIds.systemTargetPressureUnreachableClearText),
    powerInterrupted(StringIds.systemPowerInterruptedAlarmText, StringIds.systemPowerInterruptedWarningText, StringIds.systemPowerInterruptedClearText);

    /**
     * Set once at construction and returned unchanged by the three getters that AlarmBuilder
     * reads.
     */
    private final int alarmCode;
    private final int warningCode;
    private final int clearCode;

    private SystemAlarm(int alarmCode, int warningCode, int clearCode)
    {
        this.alarmCode = alarmCode;
        this.warningCode = warningCode;
        this.clearCode = clearCode;
    }

    public static final SystemAlarm fromCode(String code)
    {
        // The normalized string must be non-null, because switching on a null String throws
        // NullPointerException; unknown codes return null.
        String normCode = StringUtils.normalize(code);
        switch (normCode)
        {
            // Codes run a1 to a9, then aa to af, then b0 and b1, one per constant in declaration
            // order.
            case "a1": 
                return endSwitch;
            case "a2": 
                return pressureSensorError;
            case "a3": 
                return pressureSensor2Error;
            case "a4": 
                return flowSensorError;
            case "a5": 
                return conductivitySensorError;
            case "a6": 
                return conductivitySensor2Error;
            case "a7": 
                return temperatureSensorError;
            case "a8": 
                return fillCyclesExceeded;
            case "a9": 
                return volumeLeakage;
            case "aa": 
                return timeLeakage;
            case "ab": 
                return cartridgeVolumeWarning;
            case "ac": 
                return cartridgeDepletedAlarm;
            case "ad": 
                return lowBattery;
            case "ae": 
                return limaCommunicationError;
            case "af": 
                return lowInputPressure;
            // After af the sequence moves to b0, so targetPressureUnreachable and
            // powerInterrupted, the 16th and 17th constants, use b0 and b1.
            case "b0": 
                return targetPressureUnreachable;
            case "b1": 
                return powerInterrupted;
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
        // Constant false for every alarm, so buildAlarm's latching flag is always false for system
        // alarms.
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
