/*
 * Converts hex color strings into 32-bit ARGB ints and reads or replaces the alpha byte in the top
 * 8 bits.
 */
package app.core;

public final class ColorUtils {

    public static final int alphaOf( int color ) {
        return ( ( color & 0xFF000000 ) >>> 24 );
    }

    public static final int withAlpha( int color, int alpha ) {
        return ( ( color & 0x00FFFFFF ) | ( alpha << 24 ) );
    }

    /**
     * Strips '#' through StringUtils.replace and pads or trims the digits to eight, alpha first,
     * before HexParser reads them; null or no digits gives 0xFF000000. Three or four digits are
     * each doubled, with FF added for three, so "abc" becomes "FFaabbcc". Six digits get FF in
     * front. One, two or five get FF plus the last digit repeated, so "12" becomes "FF122222".
     * Seven repeat the first digit, and more than eight keep the first eight.
     */
    public static final int parseColor( String color ) {
        if( color != null ) {
            String str = StringUtils.replace( color, "#", "" );

            int len = str.length();

            switch( len ) {
                case 0:
                    return -16777216;
                case 3:
                    str = new StringBuilder().append( "FF" ).append(
                        str.charAt( 0 ) ).append( str.charAt( 0 ) ).append( str.charAt( 1 ) ).append( str.charAt( 1 ) )
                        .append( str.charAt( 2 ) ).append( str.charAt( 2 ) ).toString();
                    break;
                case 4:
                    str = new StringBuilder().append( "" ).append(
                        str.charAt( 0 ) ).append( str.charAt( 0 ) ).append( str.charAt( 1 ) ).append( str.charAt( 1 ) )
                        .append( str.charAt( 2 ) ).append( str.charAt( 2 ) ).append( str.charAt( 3 ) ).append( str.charAt( 3 ) )
                        .toString();
                    break;
                case 6:
                    str = new StringBuilder().append( "FF" ).append( str ).toString();
                    break;
                case 8:
                    break;
                default:
                    if( len > 8 ) {
                        str = str.substring( 0, 8 );
                    } else if( len < 6 ) {
                        StringBuilder appendStr = new StringBuilder().append( "FF" ).append( str );
                        appendStr = appendStr.append( StringUtils.repeatChar( str.charAt( len - 1 ), 6 - len ) );
                        str = appendStr.toString();
                    } else {
                        StringBuilder stringBuilder = new StringBuilder().append( str.charAt( 0 ) ).append( str );
                        str = stringBuilder.toString();
                    }
                    break;
            }

            return (int) ( HexParser.parseHex( str ) );
        }

        return -16777216;
    }

    public static final boolean isOpaque( int color ) {
        return alphaOf( color ) == 255;
    }
}
