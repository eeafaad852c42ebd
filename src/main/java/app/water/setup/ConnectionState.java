/*
 * Enumerates three connection states with codes 0 to 2, from disconnected to connected, with
 * disconnected as DEFAULT. byId maps a code back to a state through CodedEnumUtil.
 */
package app.water.setup;

import app.model.CodedEnum;

public enum ConnectionState implements CodedEnum
{
    csDisconnected(0),
    csConnecting(1),
    csConnected(2);

    public static final ConnectionState DEFAULT = csDisconnected;

    private final int code;

    ConnectionState(final int code)
    {
        this.code = code;
    }

    public static final ConnectionState byId(final int id)
    {
        return CodedEnumUtil.fromCode(values(), id);
    }

    @Override
    public final int getCode()
    {
        return code;
    }
}
