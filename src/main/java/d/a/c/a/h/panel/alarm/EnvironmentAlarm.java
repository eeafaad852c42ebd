/*
 * Bit-flag alarm sources for environment readings. fromFlags decodes an int state into an EnumSet
 * through AlarmBuilder.collectFlags, ready for AlarmBuilder.buildFromSet. These constants have no
 * isLatching, so they cannot be passed to buildAlarm.
 */
package d.a.c.a.h.panel.alarm;

import app.core.EnumUtil;
import app.resources.ids.StringIds;

import java.util.EnumSet;

public enum EnvironmentAlarm implements AlarmBuilder.BitAlarmSource
{
    /**
     * Constructor order is flag bit, alarm code, warning code, clear code; the flags are the
     * powers of two from 2 to 256, one per constant.
     */
    communication(2, StringIds.environmentCommunicationAlarmText, StringIds.environmentCommunicationWarningText, StringIds.environmentCommunicationClearText),
    flood(4, StringIds.environmentFloodAlarmText, StringIds.environmentFloodWarningText, StringIds.environmentFloodClearText),
    weather(8, StringIds.environmentWeatherAlarmText, StringIds.environmentWeatherWarningText, StringIds.environmentWeatherClearText),
    /**
     * These four temperature and humidity entries pass 0 as clear code, so any clear text they
     * show depends on what createIconOrNull returns for 0.
     */
    lowTemperature(16, StringIds.environmentLowTemperatureAlarmText, StringIds.environmentLowTemperatureWarningText, 0),
    highTemperature(32, StringIds.environmentHighTemperatureAlarmText, StringIds.environmentHighTemperatureWarningText, 0),
    lowHumidity(64, StringIds.environmentLowHumidityAlarmText, StringIds.environmentLowHumidityWarningText, 0),
    highHumidity(128, StringIds.environmentHighHumidityAlarmText, StringIds.environmentHighHumidityWarningText, 0),
    lowBattery(256, StringIds.environmentLowBatteryAlarmText, StringIds.environmentLowBatteryWarningText, StringIds.environmentLowBatteryClearText);

    private final int flagBit;
    private final int alarmCode;
    private final int warningCode;
    private final int clearCode;

    private EnvironmentAlarm(int flagBit, int alarmCode, int warningCode, int clearCode)
    {
        this.flagBit = flagBit;
        this.alarmCode = alarmCode;
        this.warningCode = warningCode;
        this.clearCode = clearCode;
    }

    @Override
    public final int getFlagBit()
    {
        return this.flagBit;
    }

    public static final EnumSet<EnvironmentAlarm> fromFlags(int flags)
    {
        // Zero returns null without allocating a set. Bits with no constant, such as 1, are
        // dropped, so flags 48 gives {lowTemperature, highTemperature} and flags 1 gives null.
        if (flags == 0) {
            return null;
        }
        EnumSet<EnvironmentAlarm> result = EnumUtil.createEnumSet(EnvironmentAlarm.class);
        return AlarmBuilder.collectFlags(values(), result, flags);
    }

    @Override
    public final int getClearCode()
    {
        return this.clearCode;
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
