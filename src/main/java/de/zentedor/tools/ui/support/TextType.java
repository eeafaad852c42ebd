/*
 * Kinds of text value, chosen by name or by ordinal. fromName compares the five names without
 * regard to case, so "html" gives ttHtml. Anything else is parsed as an integer and looked up by
 * ordinal, so "1" gives ttInteger. fromId is private, so callers go through fromName.
 */
package de.zentedor.tools.ui.support;

import app.core.EnumUtil;
import app.core.StringUtils;

public enum TextType {
    ttString,
    ttInteger,
    ttFloat,
    ttDouble,
    ttHtml;

    private static final TextType fromId(int id) { return EnumUtil.fromOrdinal(values(),id); }

    public   static final TextType fromName(final String name) {
        if      (StringUtils.equalsIgnoreCase(name,"String")    ) return ttString; else
        if      (StringUtils.equalsIgnoreCase(name,"Integer")   ) return ttInteger; else
        if      (StringUtils.equalsIgnoreCase(name,"Float")     ) return ttFloat; else
        if      (StringUtils.equalsIgnoreCase(name,"Double")    ) return ttDouble; else
        if      (StringUtils.equalsIgnoreCase(name,"Html")      ) return ttHtml; else
        return fromId(StringUtils.toInt(name));
    }


}
