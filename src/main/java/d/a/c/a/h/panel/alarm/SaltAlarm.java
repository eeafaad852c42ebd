/*
 * Alarm sources for a salt device, read through three code tables. fromCode and fromAltCode share
 * one short table. fromLegacyCode uses a longer one in which the same digits name different
 * alarms, so the caller must pick the table that matches the code's source. isLatching marks the
 * five leakage kinds, so AlarmBuilder.buildAlarm can report them as latching while inactive.
 */
package d.a.c.a.h.panel.alarm;

import app.core.StringUtils;
import app.resources.ids.StringIds;

public enum SaltAlarm implements AlarmBuilder.AlarmSource
{
    /**
     * Constructor order is alarm code, warning code, clear code; declaration order matches the
     * legacy table's codes 1 to 7, then jumps to 11.
     */
    noSalt(StringIds.saltNoSaltAlarmText, StringIds.saltNoSaltWarningText, StringIds.saltNoSaltClearText),
    chlorGenerator(StringIds.saltChlorGeneratorAlarmText, StringIds.saltChlorGeneratorWarningText, StringIds.saltChlorGeneratorClearText),
    valveMalfunction(StringIds.saltValveMalfunctionAlarmText, StringIds.saltValveMalfunctionWarningText, StringIds.saltValveMalfunctionClearText),
    pressureTooLow(StringIds.saltPressureTooLowAlarmText, StringIds.saltPressureTooLowWarningText, StringIds.saltPressureTooLowClearText),
    pressureTooHigh(StringIds.saltPressureTooHighAlarmText, StringIds.saltPressureTooHighWarningText, StringIds.saltPressureTooHighClearText),
    brineLevelLow(StringIds.saltBrineLevelLowAlarmText, StringIds.saltBrineLevelLowWarningText, StringIds.saltBrineLevelLowClearText),
    brineLevelHigh(StringIds.saltBrineLevelHighAlarmText, StringIds.saltBrineLevelHighWarningText, StringIds.saltBrineLevelHighClearText),
    endSwitch(StringIds.saltEndSwitchAlarmText, StringIds.saltEndSwitchWarningText, StringIds.saltEndSwitchClearText),
    noNetworkConnection(StringIds.saltNoNetworkConnectionAlarmText, StringIds.saltNoNetworkConnectionWarningText, StringIds.saltNoNetworkConnectionClearText),
    volumeLeakage(StringIds.saltVolumeLeakageAlarmText, StringIds.saltVolumeLeakageWarningText, StringIds.saltVolumeLeakageClearText),
    timeLeakage(StringIds.saltTimeLeakageAlarmText, StringIds.saltTimeLeakageWarningText, StringIds.saltTimeLeakageClearText),
    maxFlowLeakage(StringIds.saltMaxFlowLeakageAlarmText, StringIds.saltMaxFlowLeakageWarningText, StringIds.saltMaxFlowLeakageClearText),
    microLeakage(StringIds.saltMicroLeakageAlarmText, StringIds.saltMicroLeakageWarningText, StringIds.saltMicroLeakageClearText),
    externalSensorLeakage(StringIds.saltExternalSensorLeakageAlarmText, StringIds.saltExternalSensorLeakageWarningText, StringIds.saltExternalSensorLeakageClearText),
    turbineBlocked(StringIds.saltTurbineBlockedAlarmText, StringIds.saltTurbineBlockedWarningText, StringIds.saltTurbineBlockedClearText),
    pressureSensorError(StringIds.saltPressureSensorErrorAlarmText, StringIds.saltPressureSensorErrorWarningText, StringIds.saltPressureSensorErrorClearText),
    temperatureSensorError(StringIds.saltTemperatureSensorErrorAlarmText, StringIds.saltTemperatureSensorErrorWarningText, StringIds.saltTemperatureSensorErrorClearText),
    conductivitySensorError(StringIds.saltConductivitySensorErrorAlarmText, StringIds.saltConductivitySensorErrorWarningText, StringIds.saltConductivitySensorErrorClearText),
    volumeLeakageApproaching(StringIds.saltVolumeLeakageApproachingAlarmText, StringIds.saltVolumeLeakageApproachingWarningText, StringIds.saltVolumeLeakageApproachingClearText),
    /**
     * lowSalt has no digit code in any table; every parser reaches it only through the text
     * "lowsalt".
     */
    lowSalt(StringIds.saltLowSaltAlarmText, StringIds.saltLowSaltWarningText, StringIds.saltLowSaltClearText);

    private final int alarmCode;
    private final int warningCode;
    private final int clearCode;

    private SaltAlarm(int alarmCode, int warningCode, int clearCode)
    {
        this.alarmCode = alarmCode;
        this.warningCode = warningCode;
        this.clearCode = clearCode;
    }

    public static final SaltAlarm fromCode(String code)
    {
        // The normalized string must be non-null, as a switch on a null String throws
        // NullPointerException; "nosalt" and "1" both give noSalt in all three parsers.
        String normCode = StringUtils.normalize(code);
        switch (normCode)
        {
            case "nosalt":
            case "1":
                return noSalt;
            // Here 2 and 4 mean pressureTooLow and pressureSensorError; in fromLegacyCode they
            // mean chlorGenerator and pressureTooLow.
            case "2": 
                return pressureTooLow;
            case "3": 
                return pressureTooHigh;
            case "4": 
                return pressureSensorError;
            case "5": 
                return valveMalfunction;
            case "lowsalt": 
                return lowSalt;
        }
        return null;
    }

    /**
     * The only parser that reaches all 20 constants; digits 8, 9, 10 and 22, and any other
     * unlisted string, return null.
     */
    public static final SaltAlarm fromLegacyCode(String code)
    {
        String normCode = StringUtils.normalize(code);
        switch (normCode)
        {
            case "nosalt":
            case "1":
                return noSalt;
            case "2": 
                return chlorGenerator;
            // Codes 3 and 5 also differ from fromCode: here 3 is valveMalfunction and 5 is
            // pressureTooHigh, the reverse of the short table.
            case "3": 
                return valveMalfunction;
            case "4": 
                return pressureTooLow;
            case "5": 
                return pressureTooHigh;
            case "6": 
                return brineLevelLow;
            case "7": 
                return brineLevelHigh;
            case "lowsalt": 
                return lowSalt;
            // Codes resume at 11 after 7. Codes 11 to 21 follow declaration order from endSwitch
            // to conductivitySensorError, and 23 maps to volumeLeakageApproaching.
            case "11": 
                return endSwitch;
            case "12": 
                return noNetworkConnection;
            case "13": 
                return volumeLeakage;
            case "14": 
                return timeLeakage;
            case "15": 
                return maxFlowLeakage;
            case "16": 
                return microLeakage;
            case "17": 
                return externalSensorLeakage;
            case "18": 
                return turbineBlocked;
            case "19": 
                return pressureSensorError;
            case "20": 
                return temperatureSensorError;
            case "21": 
                return conductivitySensorError;
            case "23": 
                return volumeLeakageApproaching;
        }
        return null;
    }

    /**
     * Same six mappings as fromCode, case for case, so the two return equal results for every
     * input.
     */
    public static final SaltAlarm fromAltCode(String code)
    {
        String normCode = StringUtils.normalize(code);
        switch (normCode)
        {
            case "nosalt":
            case "1":
                return noSalt;
            case "2": 
                return pressureTooLow;
            case "3": 
                return pressureTooHigh;
            case "4": 
                return pressureSensorError;
            case "5": 
                return valveMalfunction;
            case "lowsalt": 
                return lowSalt;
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
        // Only the five leakage kinds latch. volumeLeakageApproaching and turbineBlocked do not,
        // so buildAlarm gives false for them even when they are inactive.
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
