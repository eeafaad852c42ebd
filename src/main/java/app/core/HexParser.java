package app.core;

import java.util.Locale;

/**
 * Number helpers: hexadecimal parsing and formatting, plain number text, ranges, clamping and
 * division that tolerates a zero divisor.
 */
public final class HexParser {

    private HexParser() {
    }

    /* HEX */

    /** Hex digits (an optional "0x" or "#" in front) as an unsigned value; 0 when not hex. */
    public static final long parseHex( CharSequence s ) {
        if (s == null) {
            return 0L;
        }
        String t = s.toString().trim();
        if (t.startsWith( "0x" ) || t.startsWith( "0X" )) {
            t = t.substring( 2 );
        }
        else if (t.startsWith( "#" )) {
            t = t.substring( 1 );
        }
        try {
            return Long.parseUnsignedLong( t, 16 );
        }
        catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Hex text as an int (the low 32 bits). */
    public static final int parse( CharSequence s ) {
        return (int) parseHex( s );
    }

    public static final String toHex( long value ) {
        return Long.toHexString( value ).toUpperCase( Locale.ROOT );
    }

    public static final String toHexString( int value ) {
        return Integer.toHexString( value );
    }

    /* TEXT */

    public static final String format( int value ) {
        return Integer.toString( value );
    }

    public static final String formatInt( int value ) {
        return Integer.toString( value );
    }

    public static final String formatPlain( int value ) {
        return Integer.toString( value );
    }

    public static final String formatFloat( float value ) {
        return Float.toString( value );
    }

    public static final String formatBoolean( boolean value, boolean asNumber ) {
        return asNumber ? ( value ? "1" : "0" ) : Boolean.toString( value );
    }

    /** value with digits decimals and no grouping; trimmed drops trailing zeros. */
    public static final String formatFixed( float value, int digits, boolean trimmed ) {
        return StringUtils.formatDecimal( value, digits, false, trimmed );
    }

    /** "HTTP code reason" for an HTTP response code. */
    public static final String responseCodeMessage( int code ) {
        final String reason;
        switch (code) {
            case 200: reason = "OK"; break;
            case 204: reason = "No Content"; break;
            case 301: reason = "Moved Permanently"; break;
            case 302: reason = "Found"; break;
            case 304: reason = "Not Modified"; break;
            case 400: reason = "Bad Request"; break;
            case 401: reason = "Unauthorized"; break;
            case 403: reason = "Forbidden"; break;
            case 404: reason = "Not Found"; break;
            case 408: reason = "Request Timeout"; break;
            case 500: reason = "Internal Server Error"; break;
            case 502: reason = "Bad Gateway"; break;
            case 503: reason = "Service Unavailable"; break;
            case 504: reason = "Gateway Timeout"; break;
            default: reason = code >= 500 ? "Server Error" : code >= 400 ? "Client Error" : ""; break;
        }
        return ( "HTTP " + code + " " + reason ).trim();
    }

    /* RANGES */

    public static final int min( int a, int b ) {
        return Math.min( a, b );
    }

    public static final int max( int a, int b ) {
        return Math.max( a, b );
    }

    public static final int atLeast( int value, int minimum ) {
        return Math.max( value, minimum );
    }

    /** value, or fallback when value is null. */
    public static final int withDefault( Integer value, int fallback ) {
        return ( value == null ? fallback : value );
    }

    public static final int clamp( int value, int minimum, int maximum ) {
        return Math.max( minimum, Math.min( maximum, value ) );
    }

    /** true when value lies between a and b (both included), in either order. */
    public static final boolean inRange( int value, int a, int b ) {
        return value >= Math.min( a, b ) && value <= Math.max( a, b );
    }

    public static final boolean isInRange( int value, int minimum, int maximum ) {
        return inRange( value, minimum, maximum );
    }

    public static final boolean isWithin( long value, long a, long b ) {
        return value >= Math.min( a, b ) && value <= Math.max( a, b );
    }

    /** value wrapped around into minimum..maximum (both included). */
    public static final int wrap( int value, int minimum, int maximum ) {
        final int size = maximum - minimum + 1;
        return size <= 0 ? minimum : minimum + mod( value - minimum, size );
    }

    /** The remainder of value / base, never negative; 0 for base 0. */
    public static final int mod( int value, int base ) {
        if (base == 0) {
            return 0;
        }
        final int r = value % base;
        return r < 0 ? r + Math.abs( base ) : r;
    }

    /* DIVISION (0 for a divisor of 0) */

    public static final int divide( int a, int b ) {
        return b == 0 ? 0 : a / b;
    }

    public static final float divide( float a, float b ) {
        return b == 0f ? 0f : a / b;
    }

    public static final double divide( double a, double b ) {
        return b == 0.0 ? 0.0 : a / b;
    }

    public static final float divideHeight( float height, int count ) {
        return count <= 0 ? height : height / count;
    }

    public static final float ratio( float a, float b ) {
        return b == 0f ? 0f : a / b;
    }
}
