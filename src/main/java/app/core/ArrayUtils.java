/*
 * Static helpers for arrays that mostly tolerate null arrays and bad indexes by returning a
 * default, an empty result or -1 instead of throwing. Bounds checks back the getters, and the byte
 * readers assemble 32-bit ints from four bytes through ByteUtils. The remaining methods search,
 * copy, fill and concatenate arrays, and parse strings into numbers.
 */
package app.core;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {

    /**
     * An index counts as present only for a non-null array with 0 <= index < length; the OrZero,
     * OrNull and OrDefault getters build on these checks.
     */
    public static final boolean hasByteIndex( byte[] array, int index ) {
        return ( array != null && index >= 0 && index < array.length );
    }

    public static final boolean hasFloatIndex( float[] array, int index ) {
        return ( array != null && index >= 0 && index < array.length );
    }

    public static final boolean hasIntIndex( int[] array, int index ) {
        return ( array != null && index >= 0 && index < array.length );
    }

    public static final boolean hasObjectIndex( Object[] array, int index ) {
        return ( array != null && index >= 0 && index < array.length );
    }

    public static final boolean isIntArrayEmpty( int[] array ) {
        return ( array == null || array.length == 0 );
    }

    public static final boolean isObjectArrayEmpty( Object[] array ) {
        return ( array == null || array.length == 0 );
    }

    public static final boolean containsInt( int item, int[] array ) {
        if (array != null) {
            for (int element : array) {
                if (element == item) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads the four bytes at offset with the lowest byte first.
     */
    public static final int iReLeEn( byte[] array, int offset ) {
        return iReOrSIn( array, offset, false );
    }

    /**
     * Builds an int from four bytes, each masked to 0..255 by sil before shifting, with any byte
     * outside the array read as 0. When reverse is false, offset is the lowest byte and is
     * advanced by 3 so the shared last step places byte offset+3 at bit 24; when true, offset+3 is
     * lowest and offset itself lands at bit 24. For {1, 2, 3, 4} at offset 0 that gives 0x04030201
     * or 0x01020304.
     */
    public static final int iReOrSIn( byte[] array, int offset, boolean reverse ) {
        int value = 0;

        if (!reverse) {
            value = ByteUtils.sil( getByteOrZero( array, offset ), 0 ) + ByteUtils.sil( getByteOrZero( array, offset + 1 ), 8 )
                + ByteUtils.sil( getByteOrZero( array, offset + 2 ), 16 );
            offset += 3;
        } else {
            value = ByteUtils.sil( getByteOrZero( array, offset + 3 ), 0 ) + ByteUtils.sil( getByteOrZero( array, offset + 2 ), 8 )
                + ByteUtils.sil( getByteOrZero( array, offset + 1 ), 16 );
        }

        value = ( value + ( ByteUtils.sil( getByteOrZero( array, offset ), 24 ) ) );

        return value;
    }

    /**
     * Same order as iReOrSIn with reverse false, but indexes the array directly, so a null array
     * or fewer than four bytes from offset throws instead of reading 0.
     */
    public static final int iReBiE( byte[] array, int offset ) {
        int value = ( ByteUtils.toUnsignedInt( array[offset] ) ) + ( ByteUtils.sil( array[offset + 1], 8 ) ) +
            ( ByteUtils.sil( array[offset + 2], 16 ) );
        value = ( value + ( ByteUtils.sil( array[offset + 3], 24 ) ) );

        return value;
    }

    public static final byte getByteOrZero( byte[] array, int index ) {
        return (byte) ( hasByteIndex( array, index ) ? array[index] : 0 );
    }

    public static final void wrItInArray(byte[] array, int offset, int value) {
    	ByteUtils.writeIntInArray(array, offset, value);
    }

    public static final int[] copyFrom(int[] array, int offset) {
        return (int[]) copyFrom((Object) array, offset);
    }

    /**
     * Returns the elements from offset to the end in a new array of the same component type; for
     * length 5 and offset 2 it holds elements 2 to 4, and an offset equal to the length gives an
     * empty array. An offset beyond the length makes the new length negative, and
     * Array.newInstance throws.
     */
    public static final Object copyFrom( Object array, int offset ) {
        int inLength = Array.getLength( array );
        int outLength = inLength - offset;
        Object result = Array.newInstance( array.getClass().getComponentType(), outLength );
        int copyLen = Math.min( inLength, outLength );

        if (copyLen > 0) {
            System.arraycopy( array, offset, result, 0, copyLen );
        }

        return result;
    }

    /**
     * outEnd is passed to System.arraycopy as the count of bytes to copy, not as an end index.
     */
    public static final void cpBytes(byte[] in, int start, byte[] out, int outStart, int outEnd) {
        System.arraycopy(in, start, out, outStart, outEnd);
    }

    /**
     * Copies all of in to the start of out, which must be at least as long.
     */
    public static final void cpBytes( byte[] in, byte[] out ) {
        System.arraycopy( in, 0, out, 0, in.length );
    }

    /**
     * Linear search returning the first matching index, or -1 for a null array or no match;
     * setting fn ends the loop without advancing index.
     */
    public static final int indexOfInt( int[] items, int number ) {
        int index = 0;
        boolean fn = false;

        if (items != null) {
            while (!fn && index < items.length) {
                if (items[index] == number) {
                    fn = true;
                    continue;
                } else {
                    ++index;
                }
            }
        }

        return !fn ? -1 : index;
    }

    public static final float getFloatOrDefault( float[] array, int index, float defaultValue ) {
        return ( hasFloatIndex( array, index ) ? array[index] : defaultValue );
    }

    public static final <E> E getObjectOrNull( E[] objects, int index ) {
        return getObjectOrDefault( objects, index, null );
    }

    public static final <E> E getObjectOrDefault( E[] objects, int index, E defaultValue ) {
        return hasObjectIndex( objects, index ) ? objects[index] : defaultValue;
    }

    public static final String getStringOrNull( String[] array, int index ) {
        return getStringOrDefault( array, index, null );
    }

    public static final String getStringOrDefault( String[] array, int index, String defaultValue ) {
        return hasObjectIndex( array, index ) ? array[index] : defaultValue;
    }

    /**
     * Compares with ==, so it finds the same object reference, not an equal one.
     */
    public static final <E> int indexOfObject( E[] objects, E item ) {
        int index = 0;
        boolean fn = false;

        if (objects != null) {
            while (!fn && index < objects.length) {
                if (objects[index] == item) {
                    fn = true;
                    continue;
                } else {
                    ++index;
                }
            }
        }

        return !fn ? -1 : index;
    }

    /**
     * Returns null for a null array or a negative index or length. When the range runs past the
     * end, the copy is padded with zeros: for a 4-byte array, index 2 and length 5, it copies 2
     * bytes and adds 3 zeros.
     */
    public static final byte[] copyOfRangeBytes(byte[] byteArr, int index, int length) {
        if (byteArr != null && index >= 0 && length >= 0) {
            if(length == 0) {
                return new byte[0];
            } else {
                byte[] byteArr2 = new byte[length];
                int minLen = Math.min(length, byteArr.length - index);
                System.arraycopy(byteArr, index, byteArr2, 0, minLen);

                while(minLen < length) {
                    byteArr2[minLen] = 0;
                    ++minLen;
                }

                return byteArr2;
            }
        }

        return null;
    }

    /**
     * A null array throws here, since its length is read.
     */
    public static final void fillBytes(byte[] bytes, byte value) {
        fillBytesRange(bytes, 0, bytes.length, value);
    }

    /**
     * A negative index cuts length by the same amount and starts at 0, and length then becomes an
     * exclusive end index clipped to the array. For 10 bytes, index -2 and length 5, it fills
     * indexes 0 to 2.
     */
    public static final void fillBytesRange(byte[] bytes, int index, int length, byte value) {
        if (index < 0) {
            length += index;
            index = 0;
        }

        length = Math.min(length + index, bytes.length);
        if (length > 0) {
            Arrays.fill(bytes, index, length, value);
        }
    }

    public static final <T> List<T> toList(T[] items) {
        if (items != null) {
            ArrayList<T> list = new ArrayList<>();

            for (T element : items) {
                list.add(element);
            }

            return list;
        }

        return null;
    }

    public static final int lengthOfInts(int[] array) {
        return array != null ? array.length : 0;
    }

    public static final int lengthOfFloats(float[] array) {
        return array != null ? array.length : 0;
    }

    public static final int lengthOfObjects(Object[] objects) {
        return objects != null ? objects.length : 0;
    }

    public static final int lengthOfBytes(byte[] buffer) {
        return buffer != null ? buffer.length : 0;
    }

    public static final int getIntOrZero( int[] array, int index ) {
        return getIntOrDefault( array, index, 0 );
    }

    public static final int getIntOrDefault( int[] array, int index, int defaultValue ) {
        return ( hasIntIndex( array, index ) ? array[index] : defaultValue );
    }

    public static final <E> E getElementOrDefault( E[] values, int index, E defaultValue ) {
        return ( hasObjectIndex( values, index ) ? values[index] : defaultValue );
    }

    /**
     * Null inputs are skipped, and the result is null only when first, second and every vararg are
     * null. For {1, 2}, null and {3}, the sizes sum to 3 and the result is {1, 2, 3}.
     */
    public static final int[] concatIntArrays( int[] first, int[] second, int[]... arrays ) {
        int len = 0;
        boolean isProcessed = false;

        if (first != null) {
            len = 0 + first.length;
            isProcessed = true;
        }

        if (second != null) {
            len += second.length;
            isProcessed = true;
        }

        if( arrays != null ) {
            for (int[] value : arrays) {
                if( value != null ) {
                    len = len + value.length;
                    isProcessed = true;
                }
            }
        }

        if (isProcessed) {
            int[] result = new int[len];
            int toPosition = first != null ? first.length : 0;
            int startPos = 0;

            if(toPosition > 0) {
                System.arraycopy(first, 0, result, 0, toPosition);
                startPos = 0 + toPosition;
            }

            int secondLen = second != null ? second.length : 0;
            if(secondLen > 0) {
                System.arraycopy(second, 0, result, startPos, secondLen);
                startPos += secondLen;
            }

            if(arrays != null) {
                for (int[] value : arrays) {
                    int valueLen = value != null ? value.length : 0;

                    if (valueLen > 0) {
                        System.arraycopy( value, 0, result, startPos, valueLen );
                        startPos += valueLen;
                    }
                }
            }

            return result;
        }

        return null;
    }

    /**
     * Appends one parsed float per separator-delimited piece to floatList, and adds nothing when
     * StringUtils.hasText rejects str. The search resumes one character after each match, and a
     * trailing separator passes an empty final piece to parseFloat.
     */
    public static final void spliToFlo( String sep, String str, List<Float> floatList ) {
        if (!StringUtils.hasText( str )) return;

        int index = 0;

        while (index >= 0) {
            int found = str.indexOf( sep, index );
            if (found >= 0) {
                floatList.add( StringUtils.parseFloat( str.substring( index, found ) ) );
                index = found + 1;
            } else {
                floatList.add( StringUtils.parseFloat( str.substring( index ) ) );
                index = -1;
            }
        }
    }

    /**
     * A null array gives an empty array; each string goes through StringUtils.parseInt in order.
     */
    public static final int[] paIntArr(String[] arr) {
        if (arr != null) {
            int[] result = new int[arr.length];
            int index = 0;

            for (String str : arr) {
                result[index] = StringUtils.parseInt(str);
                ++index;
            }

            return result;
        }

        return new int[0];
    }

    /**
     * A null array gives an empty array; a null element throws when toString is called on it.
     */
    public static final String[] toStringArray( CharSequence[] seq ) {
        if (seq != null) {
            String[] result = new String[seq.length];

            for (int index = 0; index < seq.length; ++index) {
                result[index] = seq[index].toString();
            }

            return result;
        }

        return new String[0];
    }
}
