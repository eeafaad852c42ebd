/*
 * Enumerates reminder intervals week, month, year and day, each with an integer code returned by
 * getCode. No lookup from a code back to a value is defined here.
 */
package app.water.setup;

import app.model.CodedEnum;

public enum ReminderInterval implements CodedEnum
{
    srWeek(1),
    srMonth(2),
    srYear(3),
    srDay(1);

    private final int code;

    ReminderInterval(final int code)
    {
        this.code = code;
    }

    @Override
    public final int getCode()
    {
        return code;
    }
}
