/*
 * Reads an integer attribute and keeps only its low 12 bits; for example, 0x1234 becomes 0x234,
 * and the default is masked the same way.
 */
package de.zentedor.tools.ui.support;

import android.content.res.TypedArray;

public final class AttrUtils {

    public static final int          lower12Bits(int value) { return (value & 0xFFF); }

    public static final int getMaskedInt(final TypedArray sa, int index, int defValue) {
        return lower12Bits(sa.getInt(index, defValue));
    }

}
