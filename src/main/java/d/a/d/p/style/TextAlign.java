/*
 * Horizontal text alignment; TextBlock.draw offsets lines for taCenter and taRightJustify and
 * starts every other value at the left.
 */
package d.a.d.p.style;

import app.core.EnumUtil;

public enum TextAlign {
	taDefault,
	taLeftJustify,
	taRightJustify,
	taCenter;
	
	// *** wrapper ***
	
	/** query value from TextAlign */
	public final static TextAlign fromValue(TextAlign value) {
		return EnumUtil.valueOrDefault(values(), value);
	}
	
}
