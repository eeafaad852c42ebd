/*
 * Encodes a byte array as base-58 text. The bytes are read as one unsigned big integer, which is
 * divided by 58 again and again, and each remainder picks a character from the alphabet. The
 * result is either appended to a caller's StringBuilder or returned as a new String. Leading zero
 * bytes add nothing to the value, so {0,0,1} encodes the same as {1}, as "2".
 */
package app.data.model;

import java.math.BigInteger;

public final class Base58 {
    private static final BigInteger BASE_BIG = new BigInteger(1, new byte[]{(byte)58});
    private static final char[] ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();

    public static final boolean encode(byte[] source, StringBuilder sb) {
        return encodeWith(ALPHABET, source, sb);
    }

    public static final boolean encodeWith(final char[] alphabet, byte[] source, StringBuilder sb) {
        if (isEmpty(source)) {
            if (DebugLog.enabled) {
                DebugLog.log(Base58.class, "source is empty!");
            }
            // For null or empty input nothing is appended, and callers see false.
            return false;
        }

        final BigInteger BASE_BIG = Base58.BASE_BIG;
        BigInteger value = new BigInteger(1, source);
        int signum = value.compareTo(BigInteger.ZERO);
        BigInteger divide;
        // If every byte is zero, the value is zero and the loop would emit nothing, so a single
        // alphabet[0] is written instead.
        if (signum == 0) {
            sb.append(alphabet[0]);
        } else {
            final int firstIndex = sb.length();
            while (signum > 0) {
                divide = value.mod(BASE_BIG);
                value = value.divide(BASE_BIG);
                // Each digit is inserted at the starting length rather than appended, so digits
                // come out most significant first after any text already in sb. For example, 59
                // gives remainder 1 ('2') and then 1 ('2'), so the result is "22".
                sb.insert(firstIndex, alphabet[divide.intValue()]);
                signum = value.compareTo(BigInteger.ZERO);
            }
        }
        return true;
    }

    public static final String encodeToString(byte[] src) {
        if (isEmpty(src)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        encode(src, sb);
        return sb.toString();
    }

    private static final boolean isEmpty(byte[] source) {
        return source == null
                || source.length == 0;
    }
}
