/*
 * Overall device status. Each status carries a text resource, a ColorIds level and a priority.
 * mostSevere compares priorities, needsAttention flags warnings and hints, and getColor gives a
 * fixed hex colour.
 */
package app.device.model;

import android.content.Context;

import app.core.EnumUtil;
import app.core.StringUtils;
import app.resources.ids.ColorIds;
import app.resources.ids.StringIds;

public enum SystemStatus {
	osUnknown(StringIds.yc, ColorIds.l, Integer.MAX_VALUE),
	osOffline4Ever(StringIds.zc, ColorIds.i, 0),
	osOnline(StringIds.Bc, ColorIds.g, 100),
	osOffline(StringIds.yc, ColorIds.l, 1),
	osWarning(StringIds.C0, ColorIds.j, 2),
	osHint(StringIds.Bb, ColorIds.j, 3),
	osStandby(StringIds.B3, ColorIds.g, 99);

	public static final SystemStatus defaultStatus = osUnknown;

	private final int textId;
	private final int level;
	private final int priority;

	SystemStatus(int textId, int level, int priority) {
		this.textId = textId;
		this.level = level;
		this.priority = priority;
	}

	// the lower priority value wins
	public final static SystemStatus mostSevere(SystemStatus a, SystemStatus b) {
		return a.priority >= b.priority ? b : a;
	}

	public final static SystemStatus fromCode(int code) {
		return EnumUtil.fromCode(SystemStatus.values(), code);
	}

	public final boolean needsAttention() {
		switch (this) {
		case osWarning:
		case osHint:
			return true;

		default:
			return false;
		}
	}

	public final int getLevel() {
		return level;
	}

	public final String getText(Context context) {
		return StringUtils.getString(context, textId);
	}

    /**
     * osWarning and osHint leave the switch and get red. Only osUnknown reaches the yellow
     * default.
     */
    public final String getColor( ) {
        switch (this){
            case osOnline:
            case osStandby:
                return "#00FF00";
            case osWarning:
            case osHint:
                break;
            case osOffline4Ever:
            case osOffline:
                return "#CCCCCC";
            default:
                return "#FFFF00";
        }
        return "#FF0000";
    }

	public final int getTextId() {
		return textId;
	}

}
