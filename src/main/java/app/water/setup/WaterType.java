/*
 * Enumerates water types undefined, cold and hot with codes 0 to 2, with undefined as DEFAULT.
 * Each type has a label string id that is resolved through a Context. byId resolves a code through
 * CodedEnumUtil. The nested parceler writes a type as its code, reads it back through byId and
 * receives its default from the caller.
 */
package app.water.setup;

import android.content.Context;
import android.os.Parcel;

import app.device.config.setting.IntEnumSetting;
import app.resources.ids.StringIds;
import app.core.StringUtils;
import app.model.CodedEnum;

public enum WaterType implements CodedEnum
{
    wt_undefined(0, StringIds.waterTypeUndefined),
    wt_cold(1, StringIds.waterTypeCold),
    wt_hot(2, StringIds.waterTypeHot);

    public static final WaterType DEFAULT = wt_undefined;

    private final int code;
    private final int labelRes;

    WaterType(final int code, final int labelRes)
    {
        this.code = code;

        this.labelRes = labelRes;
    }

    public static final WaterType byId(final int id)
    {
        return CodedEnumUtil.fromCode(values(), id);
    }

    public final String getLabel(final Context context)
    {
        return StringUtils.getString(context, labelRes);
    }

    @Override
    public final int getCode()
    {
        return code;
    }

    public static final class WaterTypeParceler extends IntEnumSetting<WaterType>
    {
        public WaterTypeParceler(final ResultListener listener, final Parcel in, final WaterType defaultValue)
        {
            super(listener, in, defaultValue);
        }

        @Override
        protected final WaterType enumFromIndex(final int index)
        {
            // The parcel's int is a code, matching indexOf, so 2 reads back as wt_hot.
            return WaterType.byId(index);
        }

        @Override
        protected final int indexOf(final WaterType enumValue)
        {
            return enumValue.getCode();
        }
    }
}
