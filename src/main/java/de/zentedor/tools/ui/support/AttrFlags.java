/*
 * Bit helpers for integer flag attributes. getFlags reads the raw int, or defFlags when the
 * attribute is absent, and maskStart and maskEnd keep only the bits of their fixed masks.
 * hasAllFlags is true when every bit of flags is also set in mask, so flags of 0 always passes.
 */
package de.zentedor.tools.ui.support;

import android.content.res.TypedArray;

public class AttrFlags {

    private static final int prefStart = 0x15;
    private static final int prefEnd   = 0x2a;

    public  static final int maskStart(int flags) { return flags & prefStart; }
    public  static final int maskEnd  (int flags) { return flags & prefEnd;   }

    public  static final boolean   hasAllFlags(int mask, int flags) { return (mask & flags) == flags; }

    public  static final int getFlags      (final TypedArray sa, int iAttr, int defFlags) {
        return sa.getInt(iAttr, defFlags);
    }

}
