/*
 * Enumerates the filling modes standby, initial filling, refilling and manual filling with codes 0
 * to 3, with standby as DEFAULT. byId resolves a code back to a mode.
 */
package app.water.setup;

import app.model.CodedEnum;

public enum FillingMode implements CodedEnum
{
    opm_standby(0),
    opm_initialFilling(1),
    opm_refilling(2),
    opm_manualFilling(3);

    public static final FillingMode DEFAULT = opm_standby;

    private final int code;

    FillingMode(final int code)
    {
        this.code = code;
    }

    public static final FillingMode byId(final int id)
    {
        return CodedEnumUtil.fromCode(values(), id);
    }

    @Override
    public final int getCode()
    {
        return code;
    }
}
