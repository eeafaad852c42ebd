/*
 * Alarm sources for a water device, with alarm, warning and clear codes for
 * AlarmBuilder.buildAlarm. fromCode maps a two-character code to each of the 14 constants.
 * isLatching marks the five leakage kinds, which buildAlarm reports as latching only while the
 * alarm is inactive.
 */
package d.a.c.a.h.panel.alarm;

import app.core.StringUtils;
import app.resources.ids.StringIds;

public enum WaterAlarm implements AlarmBuilder.AlarmSource
{
    /**
     * Constructor order is alarm code, warning code, clear code; declaration order is also
     * fromCode's code order.
     */
    endSwitch(StringIds.waterEndSwitchAlarmText, StringIds.waterEndSwitchWarningText, StringIds.waterEndSwitchClearText),
    noNetworkConnection(StringIds.waterNoNetworkConnectionAlarmText, StringIds.waterNoNetworkConnectionWarningText, StringIds.waterNoNetworkConnectionClearText),
    volumeLeakage(StringIds.waterVolumeLeakageAlarmText, StringIds.waterVolumeLeakageWarningText, StringIds.waterVolumeLeakageClearText),
    timeLeakage(StringIds.waterTimeLeakageAlarmText, StringIds.waterTimeLeakageWarningText, StringIds.waterTimeLeakageClearText),
    maxFlowLeakage(StringIds.waterMaxFlowLeakageAlarmText, StringIds.waterMaxFlowLeakageWarningText, StringIds.waterMaxFlowLeakageClearText),
    microLeakage(StringIds.waterMicroLeakageAlarmText, StringIds.waterMicroLeakageWarningText, StringIds.waterMicroLeakageClearText),
    externalSensorLeakage(StringIds.waterExternalSensorLeakageAlarmText, StringIds.waterExternalSensorLeakageWarningText, StringIds.waterExternalSensorLeakageClearText),
    turbineBlocked(StringIds.waterTurbineBlockedAlarmText, StringIds.waterTurbineBlockedWarningText, StringIds.waterTurbineBlockedClearText),
    pressureSensorError(StringIds.waterPressureSensorErrorAlarmText, StringIds.waterPressureSensorErrorWarningText, StringIds.waterPressureSensorErrorClearText),
    temperatureSensorError(StringIds.waterTemperatureSensorErrorAlarmText, StringIds.waterTemperatureSensorErrorWarningText, StringIds.waterTemperatureSensorErrorClearText),
    conductivitySensorError(StringIds.waterConductivitySensorErrorAlarmText, StringIds.waterConductivitySensorErrorWarningText, StringIds.waterConductivitySensorErrorClearText),
    increasedWaterHardness(StringIds.waterIncreasedWaterHardnessAlarmText, StringIds.waterIncreasedWaterHardnessWarningText, StringIds.waterIncreasedWaterHardnessClearText),
    lowBattery(StringIds.waterLowBatteryAlarmText, StringIds.waterLowBatteryWarningText, StringIds.waterLowBatteryClearText),
    volumeLeakageApproaching(StringIds.waterVolumeLeakageApproachingAlarmText, StringIds.waterVolumeLeakageApproachingWarningText, StringIds.waterVolumeLeakageApproachingClearText);

    /**
     * Set once at construction and returned unchanged by the three getters that AlarmBuilder
     * reads.
     */
    private final int alarmCode;
    private final int warningCode;
    private final int clearCode;

    private WaterAlarm(int alarmCode, int warningCode, int clearCode)
    {
        this.alarmCode = alarmCode;
        this.warningCode = warningCode;
        this.clearCode = clearCode;
    }

    public static final WaterAlarm fromCode(String code)
    {
        // The normalized string must be non-null, since a switch on a null String throws
        // NullPointerException; anything not listed returns null.
        String normCode = StringUtils.normalize(code);
        switch (normCode)
        {
            // Codes run a1 to a9, then aa to ae, one per constant in declaration order; af and any
            // other string return null.
            case "a1": 
                return endSwitch;
            // The same strings name different alarms in SystemAlarm.fromCode, where a2 is
            // pressureSensorError, so the enum used must match the device kind.
            case "a2": 
                return noNetworkConnection;
            case "a3": 
                return volumeLeakage;
            case "a4": 
                return timeLeakage;
            case "a5": 
                return maxFlowLeakage;
            case "a6": 
                return microLeakage;
            case "a7": 
                return externalSensorLeakage;
            case "a8": 
                return turbineBlocked;
            case "a9": 
                return pressureSensorError;
            case "aa": 
                return temperatureSensorError;
            case "ab": 
                return conductivitySensorError;
            case "ac": 
                return increasedWaterHardness;
            case "ad": 
                return lowBattery;
            case "ae": 
                return volumeLeakageApproaching;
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
        // volumeLeakageApproaching and turbineBlocked do not latch. With active false,
        // volumeLeakage yields a latching ConnectionInfo and volumeLeakageApproaching does not.
        switch (this)
        {
            case volumeLeakage: 
            case timeLeakage: 
            case maxFlowLeakage: 
            case microLeakage: 
            case externalSensorLeakage: 
                return true;
            default:
                return false;
        }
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
