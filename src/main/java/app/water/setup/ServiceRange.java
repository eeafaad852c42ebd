/*
 * Enumerates the service ranges month and year with codes 2 and 3, read through getCode.
 */
package app.water.setup;

import app.model.CodedEnum;

public enum ServiceRange implements CodedEnum
{
    srMonth(2),
    srYear(3);

    private final int code;

    ServiceRange(final int code)
    {
        this.code = code;
    }

    @Override
    public final int getCode()
    {
        return code;
    }
}
