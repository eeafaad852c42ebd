/*
 * Bit and byte helpers: unsigned byte conversion, shifts that treat bytes and longs as unsigned,
 * and writing an int into a byte array in either byte order, with bad writes logged through
 * DebugLog when it is enabled.
 */
package app.core;

import app.data.model.DebugLog;

public final class ByteUtils {

    public static final int toUnsignedInt( byte value ) {
        return ( value & 255 );
    }

    public static final int toUnsignedIntAlt( byte value ) {
        return ( value & 255 );
    }

    /**
     * The index byte is read as unsigned, so (byte) -1 selects index 255.
     */
    public static final byte getByteAt( byte[] array, byte index ) {
        return ArrayUtils.getByteOrZero( array, toUnsignedInt( index ) );
    }

    public static final int getIntAt( int[] array, byte index ) {
        return ArrayUtils.getIntOrZero( array, toUnsignedInt( index ) );
    }

    /**
     * Returns true as soon as a byte other than 0x00 and 0xFF appears, or once both 0x00 and 0xFF
     * have been seen; only a group that is all 0x00, all 0xFF or empty gives false.
     */
    public static final boolean hasNonUniformBits( byte[] group ) {
        boolean hasOne = false; boolean hasZero = false;

        for( byte element : group ) {
            if( !hasOne && element != -1 ) {
                if( hasZero ) {
                    return ( true );
                }

                hasOne = true;
            }

            if( !hasZero && element != 0 ) {
                if( hasOne ) {
                    return ( true );
                }

                hasZero = true;
            }
        }

        return false;
    }

    /**
     * Each step adds bit index only when that bit of value is clear, so the result is the bitwise
     * complement: 0x01 gives 0xFE.
     */
    public static final byte reverseBits( byte value ) {
        byte result = 0;

        for( int index = 7; index >= 0; --index ) {
            byte mask = (byte) ( 1 << index );
            result = (byte) ( result + ( byte ) ( mask & ( value ^ mask ) ) );
        }

        return result;
    }

    public static final byte slByte( byte arg, int arg1 ) {
        return ( byte )( arg << arg1);
    }

    public static final int slInt(int value, int arg) {
        return value << arg;
    }

    /**
     * Masking first keeps sign bits out: (byte) 0x80 shifted by 8 gives 0x8000, not a negative
     * int.
     */
    public static final int sil( byte value, int shift ) {
        return ( slInt( toUnsignedIntAlt( value ), shift ) );
    }

    public static final long slLong( long value, int arg ) {
        return value << arg;
    }

    // logical right shift of a byte: clears the sign bits shifted in by >>
    public static final byte sirByte( byte value, int shift ) {
        byte result = (byte) ( value >> shift );

        if( value < 0 ) {
            byte adjusted = (byte) ( 8 - shift );
            if ( adjusted < 0 ) {
                adjusted = 0;
            }

            byte mask = 0;
            for( byte index = 0; index < shift; index++ ) {
                mask = (byte) ( mask | 1 << ( index + adjusted ) );
            }

            // Subtracting the mask clears the top bits that >> filled with ones; for -128 (0x80)
            // and shift 1, >> gives -64, the mask is 0x80, and the result is 64 (0x40).
            result = (byte) ( result - mask );
        }

        return result;
    }

    public static final int sirInt( int value, int arg1 ) {
        return value >>> arg1;
    }

    // logical right shift of a long: clears the sign bits shifted in by >>
    public static final long sirLong( long value, int shiftKey ) {
        long keyBits = 0L;
        long shifted = ( value >> shiftKey );

        if( value < 0 ) {
            byte shiftKeyClip = (byte) ( 64 - shiftKey );
            if ( shiftKeyClip < 0 ) {
                shiftKeyClip = 0;
            }

            // Builds a mask of the top shiftKey bits, which >> set for a negative value, so the
            // subtraction below clears them as in sirByte.
            for( byte index = 0; index < shiftKey; index++ ) {
                keyBits = keyBits | ( 1L << ( index + shiftKeyClip ) );
            }

            shifted = shifted - keyBits;
        }

        return ( shifted );
    }

    public static final void writeIntInArray( byte[] array, int pos, int value ) {
        writeIntInArray( array, pos, value, false );
    }

    /**
     * Writes up to four bytes, fewer when the array ends before pos + 4. The default order puts
     * the lowest byte first and isReverse puts the highest first, so 0x11223344 becomes 44 33 22
     * 11 or 11 22 33 44. If pos is at or past the end, nothing is written.
     */
    public static final void writeIntInArray( byte[] array, int pos, int value, boolean isReverse ) {
        String message;

        if( array != null ) {
            int helper = Math.min( 4, array.length - pos ) - 1;
            if ( helper >= 0 ) {
                if ( isReverse ) {
                    int i = 0;
                    while ( i <= helper ) {
                        int target = pos + i;
                        ++i;
                        array[target] = (byte) sirInt( value, 32 - i * 8 );
                    }
                    return;
                }

                for (int i = 0; i <= helper; ++i) {
                    array[pos + i] = (byte) sirInt( value, i * 8 );
                }
                return;
            }

            if ( !DebugLog.enabled ) {
                return;
            }
            message = "writeIntInArray: array is invalid: ln: " + array.length + ", pos: " + pos + ", val: " + value
                + "rev: " + isReverse;
        } else {
            if ( !DebugLog.enabled ) {
                return;
            }
            message = "writeIntInArray: array is null:pos: " + pos + ", val: " + value + "rev: " + isReverse;
        }

        DebugLog.log( ByteUtils.class, message );
    }

    /**
     * Stores the lowest byte at pos, the same order as the default writeIntInArray, but with no
     * null or bounds checks.
     */
    public static final void writeIntBigEndian( byte[] array, int pos, int value ) {
        array[pos] = ( byte )( value );
        array[pos + 1] = ( byte )( value >>> 8 );
        array[pos + 2] = ( byte )( value >>> 16 );
        array[pos + 3] = ( byte )( value >>> 24 );
    }
}
