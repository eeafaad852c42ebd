/*
 * Enumerates run commands with codes -1 for no action, 0 for start now and 1 for stop. byId is
 * private, but the nested parceler may call it. The parceler stores an action as its code, reads
 * it back through byId and is constructed with raNoAction as its default.
 */
package app.water.setup;

import android.os.Parcel;

import app.device.config.setting.IntEnumSetting;
import app.model.CodedEnum;

public enum RunAction implements CodedEnum
{
    raNoAction(-1), raStartNow(0), raStop(1);

    private final int code;

    RunAction(final int code)
    {
        this.code = code;
    }

    private static final RunAction byId(final int id)
    {
        return CodedEnumUtil.fromCode(values(), id);
    }

    @Override
    public final int getCode()
    {
        return code;
    }

    public static final class RunActionParceler extends IntEnumSetting<RunAction>
    {
        public RunActionParceler(final ResultListener listener, final Parcel in)
        {
            super(listener, in, raNoAction);
        }

        @Override
        protected final RunAction enumFromIndex(final int index)
        {
            return RunAction.byId(index);
        }

        @Override
        protected final int indexOf(final RunAction enumValue)
        {
            return enumValue.getCode();
        }
    }
}
