/*
 * Two shape styles, with fromId looking them up by ordinal through EnumUtil.fromOrdinal.
 */
package de.zentedor.tools.ui.support;

import app.core.EnumUtil;

public enum ShapeStyle {
    style1,
    style2;

    public static final ShapeStyle fromId(int id) { return EnumUtil.fromOrdinal(values(),id); }

}
