/*
 * Report row sections; fromValue resolves a value through EnumUtil.valueOrDefault over all
 * constants.
 */
package d.a.d.p.style;

import app.core.EnumUtil;

public enum RowSection {
	rsecUndefined,
	rsecHeader,
	rsecDetail,
	rsecFooter;

	// *** wrapper ***
	public final static RowSection fromValue(RowSection value) {
		return EnumUtil.valueOrDefault(values(), value);
	}
	
}
