/*
 * Placement and sizing modes for pictures; fromValue passes the value and all constants to
 * EnumUtil.valueOrDefault.
 */
package d.a.d.p.style;

import app.core.EnumUtil;

public enum PictureStyle {
	psNormal,
	psScaleProportional,
	psCenter,
	psStretch,
	psAutoSize;
	
	// *** wrapper ***

    /** query value from PictureStyle */
	public final static PictureStyle fromValue(PictureStyle value) {
		return EnumUtil.valueOrDefault(values(), value);
	}
	
}
