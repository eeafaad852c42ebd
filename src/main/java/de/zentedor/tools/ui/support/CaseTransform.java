/*
 * Text case modes that can be picked by label or by ordinal. apply rewrites a string according to
 * the chosen mode.
 */
package de.zentedor.tools.ui.support;

import app.core.EnumUtil;
import app.core.StringUtils;

public enum CaseTransform {

    ctNormal("Normal"),
    ctUpperCase("UpperCase"),
    ctLowerCase("LowerCase");

    private final String label;

    /**
     * Looks up the mode by ordinal through EnumUtil.fromOrdinal.
     */
    public static final CaseTransform  fromId(final int id) { return EnumUtil.fromOrdinal(values(),id); }
    /**
     * Compares the labels without regard to case, so "uppercase" gives ctUpperCase. If no label
     * matches, the text is parsed as an integer and used as an ordinal, so "2" goes to fromId(2).
     */
    public static final CaseTransform  fromLabel (final String label) {
        final CaseTransform[] values = values();
        boolean  found = false; int i = 0;
        while   (found == false && i<values.length) { found = StringUtils.equalsIgnoreCase(label,values[i].label); if (!found) i++; }
        return (found)
               ? values[i]
               : fromId(StringUtils.toInt(label));
    }

    public        final String apply(final String text) {
        // Every mode normalizes the text first, so ctNormal returns the normalized text and not
        // the raw input.
        String  result = StringUtils.normalize(text);

        switch(this) {
            case     ctUpperCase: { result = StringUtils.toUpper(result);   }
            break   ;
            case     ctLowerCase: { result = StringUtils.toLower(result);   }
            break   ;
            default             : {                                         }
            break   ;
        } // switch

        return result;
    }

    CaseTransform(final String label) { this.label = label; }
}
