/*
 * Static helpers over java.util.BitSet for copying, counting, null-tolerant comparison, range
 * probes, OR-merging and converting set bits to an index array. The helpers build on one another:
 * assign clears the target and then calls orWith, and toIndexArray sizes its array with
 * cardinality before walking the set bits with nextSetBit.
 */
package app.data.model;

import java.util.BitSet;

public final class BitSets {

    /**
     * Throws IndexOutOfBoundsException for a negative bound or for from > to; equal bounds pass,
     * giving an empty range.
     */
    private static final void checkRange (int fromIndex, int toIndex) {
        if (fromIndex < 0) throw new IndexOutOfBoundsException("fromIndex < 0: " + fromIndex);
        if (toIndex < 0) throw new IndexOutOfBoundsException("toIndex < 0: " + toIndex);
        if (fromIndex > toIndex) throw new IndexOutOfBoundsException("fromIndex: "  + fromIndex + " > toIndex: " + toIndex);
    }

    /**
     * The identity check matters: when both refer to one set, clearing first would wipe the source
     * as well. A null source leaves the destination empty.
     */
    public static final void assign (BitSet destiantion, BitSet source) {
        if (destiantion != source) {
            destiantion.clear();
            orWith(destiantion, source);
        }
    }

    public static final int cardinality (BitSet bits) {
        int count = 0;
        // Each nextSetBit call jumps to the next set bit, and ++offset steps past it, so the loop
        // runs once per set bit.
        for (int offset = 0; (offset = bits.nextSetBit(offset)) >= 0; ++offset) {
            ++count;
        }
        return count;
    }

    public static final boolean isEqual (BitSet bits1, BitSet bits2, boolean nullSafe) {
        // Without nullSafe, nulls go straight to Objects.equals. With it, null counts as equal to
        // an empty set or to another null.
        if (!nullSafe || bits1 != null && bits2 != null) {
            return java.util.Objects.equals(bits1, bits2);
        }
        else return isNullOrEmpty(bits1) && isNullOrEmpty(bits2);
    }

    public static final boolean hasSetBitFrom (BitSet bits, int fromIndex) {
        return bits.nextSetBit(fromIndex) >= 0;
    }

    public static final boolean hasSetBitInRange (BitSet bits, int fromIndex, int toIndex) {
        // Equal bounds return false before checkRange runs, so even equal negative bounds do not
        // throw.
        if (fromIndex == toIndex) return false;
        checkRange(fromIndex, toIndex);
        // Example: bits {3, 7}, range [4, 7): nextSetBit(4) is 7, which is not below 7, so the
        // result is false.
        fromIndex = bits.nextSetBit(fromIndex);
        return fromIndex >= 0 && fromIndex < toIndex;
    }

    public static final boolean isNullOrEmpty (BitSet bits) {
        return bits == null || bits.isEmpty();
    }

    public static final void orWith (BitSet destiantion, BitSet source) {
        if (source != null) {
            destiantion.or(source);
        }
    }

    public static final void setAll (BitSet bits, int[] offsets) {
        for (int offset : offsets) {
            // Negative offsets are skipped instead of letting BitSet.set throw.
            if (offset >= 0) bits.set(offset);
        }
    }

    public static final int[] toIndexArray (BitSet bits) {
        // The first pass counts the set bits so the array is exactly the right size; the loop
        // below then fills it in ascending order.
        int[] offsets = new int[cardinality(bits)];
        for (int o = 0, indexOf = 0; (indexOf = bits.nextSetBit(indexOf)) >= 0; ++indexOf) {
            offsets[o++] = indexOf;
        }
        return offsets;
    }
}
