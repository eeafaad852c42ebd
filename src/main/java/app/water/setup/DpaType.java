/*
 * Enumerates three DPA types with codes 0 to 2 and label string ids, with type A as DEFAULT. getId
 * returns the label string id and getCode returns the numeric code. byId resolves a code, not an
 * id, back to a type.
 */
package app.water.setup;

import app.resources.ids.StringIds;
import app.model.CodedEnum;
import app.model.Identified;

public enum DpaType implements CodedEnum, Identified
{
    dpaTypeA(0, StringIds.dpaTypeA),
    dpaTypeB(1, StringIds.dpaTypeB),
    dpaTypeC(2, StringIds.dpaTypeC);

    public static final DpaType DEFAULT = dpaTypeA;

    private final int code;
    private final int labelRes;

    DpaType(final int code, final int labelRes)
    {
        this.code = code;

        this.labelRes = labelRes;
    }

    public static final DpaType byId(final int id)
    {
        return CodedEnumUtil.fromCode(values(), id);
    }

    @Override
    public final int getId()
    {
        return labelRes;
    }

    @Override
    public final int getCode()
    {
        return code;
    }
}
