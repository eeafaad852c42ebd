/*
 * Static helpers that treat null input as a normal case and keep no mutable state. Most public
 * methods are aliases that forward to a small core: isEmpty, isBlank, areEqual, nullToEmpty, trim,
 * replace, join, parseIntOrNull, parseFloatObject, parseBooleanOrNull, formatDecimal and
 * getString. Changing a core method therefore changes every alias that forwards to it. The nested
 * CharsetOption builds writers for output streams, and InputCharFilter uses isValidChar to strip
 * typed or pasted characters from text fields.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.ParcelableInputFilter;

/**
 * Null-tolerant string helpers: tests, comparison, parsing, number formatting, joining,
 * splitting, encoding and string resources.
 */
public final class StringUtils {

    /** Name of the encoding used for text sent to and read from the servers. */
    public static final String ENCODING = "UTF-8";

    /**
     * UTF-8 is the fallback for bytesToString, charsetOf and getCharset, so a null or empty
     * charset argument still encodes and decodes consistently.
     */
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    /**
     * Second name for the same Charset instance; both fields always hold the same value.
     */
    public static final Charset defaultCharset = DEFAULT_CHARSET;

    /** The charsets a stream or writer can be opened with. */
    public enum CharsetOption {
        /**
         * ctUtf8 is the only option, so every writer built here encodes in UTF-8.
         */
        ctUtf8(StandardCharsets.UTF_8);

        private final Charset charset;

        CharsetOption(Charset charset) {
            this.charset = charset;
        }

        public final Charset getCharset() {
            return this.charset;
        }

        /** A writer on out in this charset; bufferSize > 0 adds a buffer of that size. */
        public final Writer createWriter(OutputStream out, int bufferSize, boolean closeAfterWrite) {
            // OutputStreamWriter turns chars into bytes in this option's charset before they reach
            // out.
            Writer writer = new OutputStreamWriter(out, this.charset);
            // A bufferSize of zero or less gives an unbuffered writer, so each write goes straight
            // to the encoder.
            if (bufferSize > 0) {
                writer = new BufferedWriter(writer, bufferSize);
            }
            // In this case the writer is returned bare, and its close also closes out, because
            // closing an OutputStreamWriter closes the stream under it.
            if (closeAfterWrite) {
                return writer;
            }
            // Closing the returned writer flushes it but leaves out open.
            final Writer inner = writer;
            // The wrapper forwards writes and flushes to inner, and its close only flushes. The
            // caller keeps ownership of out and must close it. The wrapper never marks itself
            // closed, so writes after close still reach inner.
            return new Writer() {
                @Override
                public void write(char[] cbuf, int off, int len) throws IOException {
                    inner.write(cbuf, off, len);
                }

                @Override
                public void flush() throws IOException {
                    inner.flush();
                }

                @Override
                public void close() throws IOException {
                    // A flush instead of a close pushes buffered and encoder-held chars into out
                    // without ending the stream.
                    inner.flush();
                }
            };
        }
    }

    /** Input filter that drops every character isValidChar rejects. */
    public static final class InputCharFilter implements ParcelableInputFilter {
        /**
         * The filter has no fields, so the creator builds a fresh instance without reading from
         * the parcel. This matches writeToParcel, which writes nothing.
         */
        public static final Parcelable.Creator<InputCharFilter> CREATOR = new Parcelable.Creator<InputCharFilter>() {
            @Override
            public final InputCharFilter createFromParcel(Parcel in) {
                return new InputCharFilter();
            }

            @Override
            public final InputCharFilter[] newArray(int size) {
                return new InputCharFilter[size];
            }
        };

        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // builder stays null while every char so far is accepted, so input with no rejected
            // chars allocates nothing.
            StringBuilder builder = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isValidChar(c)) {
                    if (builder != null) {
                        builder.append(c);
                    }
                }
                else if (builder == null) {
                    // At the first rejected char, the accepted prefix is copied and later accepted
                    // chars are appended. For source "ab\nc" with start 0 and end 4, '\n' at i=2
                    // starts the builder with "ab", then 'c' is appended, giving "abc".
                    builder = new StringBuilder(source.subSequence(start, i));
                }
            }
            // null keeps the source as it is.
            return builder == null ? null : builder.toString();
        }

        @Override
        public final int describeContents() {
            // Zero: the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Nothing is written because the creator rebuilds the filter from nothing.
         */
        @Override
        public final void writeToParcel(Parcel dest, int flags) {
        }
    }

    /**
     * The private constructor stops instances; the class is only a holder for static methods.
     */
    private StringUtils() {
    }

    /* TESTS */

    public static final boolean isEmpty( CharSequence s ) {
        // Core emptiness test: null and "" are empty, while " " is not (isBlank treats it as
        // blank).
        return ( s == null || s.length() == 0 );
    }

    /**
     * isNullOrEmpty, isEmptyString, isNotEmpty, notEmpty and hasContent all forward to isEmpty or
     * its negation.
     */
    public static final boolean isNullOrEmpty( CharSequence s ) {
        return isEmpty( s );
    }

    public static final boolean isEmptyString( CharSequence s ) {
        return isEmpty( s );
    }

    public static final boolean isNotEmpty( CharSequence s ) {
        return ! isEmpty( s );
    }

    public static final boolean notEmpty( CharSequence s ) {
        return ! isEmpty( s );
    }

    public static final boolean hasContent( CharSequence s ) {
        return ! isEmpty( s );
    }

    /**
     * True only when both are non-empty; one null is enough to make it false.
     */
    public static final boolean areNotEmpty( CharSequence a, CharSequence b ) {
        return ! isEmpty( a ) && ! isEmpty( b );
    }

    public static final boolean areAllEmpty( CharSequence a, CharSequence b, CharSequence c ) {
        return isEmpty( a ) && isEmpty( b ) && isEmpty( c );
    }

    /**
     * A null or zero-length s skips the loop and counts as blank. Whitespace is judged by
     * Character.isWhitespace, so "\t \n" is blank.
     */
    public static final boolean isBlank( CharSequence s ) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (! Character.isWhitespace( s.charAt( i ) )) {
                    return false;
                }
            }
        }
        // Reached for null, empty, or all-whitespace text.
        return true;
    }

    public static final boolean isNullOrBlank( CharSequence s ) {
        return isBlank( s );
    }

    public static final boolean isNotBlank( CharSequence s ) {
        return ! isBlank( s );
    }

    /** true when s holds a character other than whitespace. */
    public static final boolean hasText( CharSequence s ) {
        return ! isBlank( s );
    }

    public static final boolean isValid( CharSequence s ) {
        return ! isBlank( s );
    }

    /**
     * True only when both values hold text other than whitespace.
     */
    public static final boolean isValidPair( CharSequence a, CharSequence b ) {
        return ! isBlank( a ) && ! isBlank( b );
    }

    public static final boolean isAllBlank( CharSequence a, CharSequence b ) {
        return isBlank( a ) && isBlank( b );
    }

    /** Printable ASCII characters are accepted in names sent to a device. */
    public static final boolean isValidChar( char c ) {
        // Accepts 0x20 (blank) through 0x7e ('~'). It rejects DEL (0x7f), every control char and
        // every non-ASCII char such as 'é'.
        return ( c >= 0x20 && c < 0x7f );
    }

    /**
     * Empty and null are not hex, so the loop needs at least one char.
     */
    public static final boolean isHex( CharSequence s ) {
        if (isEmpty( s )) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.digit with radix 16 accepts 0-9, a-f and A-F. No "0x" prefix or sign
            // passes: for "0x1F", 'x' gives -1 and the result is false.
            if (Character.digit( s.charAt( i ), 16 ) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Digits only, with no sign, blank or decimal point: "-1", "1.5" and " 7" are all false.
     */
    public static final boolean isNumeric( CharSequence s ) {
        if (isEmpty( s )) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (! Character.isDigit( s.charAt( i ) )) {
                return false;
            }
        }
        return true;
    }

    /**
     * This is looser than isNumeric in some ways: the text is trimmed and a sign is allowed, so "
     * -42 " passes. It is stricter in another: values outside int range such as "2147483648" fail.
     */
    public static final boolean isParsableInt( CharSequence s ) {
        return parseIntOrNull( s ) != null;
    }

    public static final boolean hasCharAt( CharSequence s, int index, char c ) {
        // Index checks come first, so a negative or too-large index gives false instead of
        // throwing.
        return ( s != null && index >= 0 && index < s.length() && s.charAt( index ) == c );
    }

    public static final boolean containsChar( CharSequence s, char c ) {
        return ( s != null && s.toString().indexOf( c ) >= 0 );
    }

    public static final boolean contains( CharSequence s, CharSequence part ) {
        return ( s != null && part != null && s.toString().contains( part ) );
    }

    /** Case-insensitive contains; an empty search text is found everywhere. */
    public static final boolean containsNormalized( CharSequence search, CharSequence target ) {
        // search is the first argument and target the second. Both are lower-cased in Locale.ROOT,
        // so the result does not change with the device language. An empty search text is found in
        // any non-null target.
        return ( search != null && target != null
                && target.toString().toLowerCase( Locale.ROOT ).contains( search.toString().toLowerCase( Locale.ROOT ) ) );
    }

    public static final boolean endsWith( CharSequence s, String suffix ) {
        return ( s != null && suffix != null && s.toString().endsWith( suffix ) );
    }

    /**
     * Each part is tested as a plain substring, not a pattern. Null parts are skipped, and an
     * empty part matches any non-null s.
     */
    public static final boolean matchesAny( CharSequence s, Iterable<? extends CharSequence> parts ) {
        if (s != null && parts != null) {
            for (CharSequence part : parts) {
                if (part != null && s.toString().contains( part )) {
                    return true;
                }
            }
        }
        return false;
    }

    /** true when the whole of s matches the regular expression pattern. */
    public static final boolean matches( CharSequence s, String pattern, boolean ignoreCase ) {
        // Null text or null pattern is reported as no match instead of an error.
        if (s == null || pattern == null) {
            return false;
        }
        // The pattern is compiled on every call, and invalid syntax throws PatternSyntaxException.
        // matches() needs the whole text to match, so "abc" against "b" is false.
        return Pattern.compile( pattern, ignoreCase ? Pattern.CASE_INSENSITIVE : 0 ).matcher( s ).matches();
    }

    /* COMPARISON (null equals null) */

    public static final boolean areEqual( CharSequence a, CharSequence b ) {
        // One null argument is never equal to a non-null one; two nulls are equal.
        if (a == null || b == null) {
            return a == b;
        }
        // Both sides are compared as Strings, so a StringBuilder and a String holding the same
        // chars count as equal.
        return a.toString().equals( b.toString() );
    }

    /**
     * equal through equalsText(a, b) are pure aliases of areEqual.
     */
    public static final boolean equal( CharSequence a, CharSequence b ) {
        return areEqual( a, b );
    }

    public static final boolean equals( CharSequence a, CharSequence b ) {
        return areEqual( a, b );
    }

    public static final boolean equalsNullSafe( CharSequence a, CharSequence b ) {
        return areEqual( a, b );
    }

    public static final boolean equalsSafe( CharSequence a, CharSequence b ) {
        return areEqual( a, b );
    }

    public static final boolean equalsString( CharSequence a, CharSequence b ) {
        return areEqual( a, b );
    }

    public static final boolean isEqual( CharSequence a, CharSequence b ) {
        return areEqual( a, b );
    }

    public static final boolean isSame( CharSequence a, CharSequence b ) {
        return areEqual( a, b );
    }

    public static final boolean equalsText( CharSequence a, CharSequence b ) {
        return areEqual( a, b );
    }

    public static final boolean equalsText( CharSequence a, CharSequence b, boolean ignoreCase ) {
        // ignoreCase picks the case-blind comparison; both paths treat null alike.
        return ignoreCase ? equalsIgnoreCase( a, b ) : areEqual( a, b );
    }

    public static final boolean equalsIgnoreCase( CharSequence a, CharSequence b ) {
        if (a == null || b == null) {
            return a == b;
        }
        // String.equalsIgnoreCase compares char by char, so "ABC" equals "abc".
        return a.toString().equalsIgnoreCase( b.toString() );
    }

    public static final boolean equalsIgnoreCase( CharSequence a, CharSequence b, boolean ignoreCase ) {
        // Despite the name, this overload compares exactly when ignoreCase is false.
        return equalsText( a, b, ignoreCase );
    }

    /** Orders null first. */
    public static final int compareTo( CharSequence a, CharSequence b, boolean ignoreCase ) {
        if (a == null || b == null) {
            // Null sorts first: both null gives 0, a null with b set gives -1, and a set with b
            // null gives 1.
            return ( a == null ? 0 : 1 ) - ( b == null ? 0 : 1 );
        }
        // Ordering is by UTF-16 code units, so uppercase letters sort before lowercase unless
        // ignoreCase is set.
        return ignoreCase ? a.toString().compareToIgnoreCase( b.toString() ) : a.toString().compareTo( b.toString() );
    }

    /** Index of s in values, or -1. */
    public static final int indexOf( String[] values, CharSequence s, boolean ignoreCase ) {
        if (values != null) {
            // Linear scan that returns the first match; a null entry matches a null s.
            for (int i = 0; i < values.length; i++) {
                if (equalsText( values[i], s, ignoreCase )) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Index of s in values, or -1. */
    public static final int indexOf( List<? extends CharSequence> values, CharSequence s, boolean ignoreCase ) {
        if (values != null) {
            // Same scan as the array version, using get(i), so each step costs whatever the list's
            // random access costs.
            for (int i = 0; i < values.size(); i++) {
                if (equalsText( values.get( i ), s, ignoreCase )) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static final boolean isInArray( CharSequence s, String[] values ) {
        // Always compares exactly; there is no case-blind variant of this helper.
        return indexOf( values, s, false ) >= 0;
    }

    public static final boolean isIn( CharSequence s, Iterable<? extends CharSequence> values ) {
        if (values != null) {
            for (CharSequence value : values) {
                // Exact comparison through areEqual, so a null s is found only when values holds a
                // null.
                if (areEqual( s, value )) {
                    return true;
                }
            }
        }
        return false;
    }

    /* LENGTH */

    public static final int length( CharSequence s ) {
        // Null counts as length 0; lengthOf and stringLength forward here.
        return ( s == null ? 0 : s.length() );
    }

    public static final int lengthOf( CharSequence s ) {
        return length( s );
    }

    public static final int stringLength( CharSequence s ) {
        return length( s );
    }

    /* CONVERSION TO STRING */

    public static final String asString( Object o ) {
        // Null stays null; every other object becomes its toString text.
        return ( o == null ? null : o.toString() );
    }

    public static final String toStringValue( Object o ) {
        return asString( o );
    }

    public static final String textToString( CharSequence s ) {
        return asString( s );
    }

    public static final String parseString( CharSequence s ) {
        return asString( s );
    }

    public static final String nullToEmpty( Object o ) {
        // Null becomes "" and any other object its toString text. The emptyIfNull through
        // toNonNullString aliases and toDisplayString forward here.
        return ( o == null ? "" : o.toString() );
    }

    public static final String emptyIfNull( CharSequence s ) {
        return nullToEmpty( s );
    }

    public static final String orEmpty( CharSequence s ) {
        return nullToEmpty( s );
    }

    public static final String nonNull( CharSequence s ) {
        return nullToEmpty( s );
    }

    public static final String notNull( CharSequence s ) {
        return nullToEmpty( s );
    }

    public static final String safeString( CharSequence s ) {
        return nullToEmpty( s );
    }

    public static final String toNonNullString( CharSequence s ) {
        return nullToEmpty( s );
    }

    /** Text for display: null is shown as empty text. */
    public static final String toDisplayString( Object o ) {
        return nullToEmpty( o );
    }

    public static final String intToString( int value ) {
        return Integer.toString( value );
    }

    public static final String longToString( long value ) {
        return Long.toString( value );
    }

    public static final String toText( long value ) {
        return Long.toString( value );
    }

    public static final String bytesToString( byte[] bytes ) {
        // Bytes are decoded as UTF-8; byte runs that are not valid UTF-8 become replacement
        // characters instead of causing an error.
        return ( bytes == null ? null : new String( bytes, DEFAULT_CHARSET ) );
    }

    public static final byte[] toBytes( CharSequence s, Charset charset ) {
        // A null charset falls back to UTF-8 through charsetOf.
        return ( s == null ? null : s.toString().getBytes( charsetOf( charset ) ) );
    }

    public static final byte[] toBytes( CharSequence s, String charsetName ) {
        // An empty name gives UTF-8. An unknown name makes Charset.forName throw an unchecked
        // exception, not return null.
        return toBytes( s, getCharset( charsetName ) );
    }

    public static final Charset charsetOf( Charset charset ) {
        return ( charset == null ? DEFAULT_CHARSET : charset );
    }

    public static final Charset getCharset( String charsetName ) {
        return ( isEmpty( charsetName ) ? DEFAULT_CHARSET : Charset.forName( charsetName ) );
    }

    /* TRIMMING AND CLEANING */

    public static final String trim( CharSequence s ) {
        // String.trim removes every char up to U+0020 at both ends, including control chars such
        // as U+0001, which isBlank does not count as whitespace.
        return ( s == null ? null : s.toString().trim() );
    }

    public static final String trimmed( CharSequence s ) {
        return trim( s );
    }

    public static final String trimToEmpty( CharSequence s ) {
        // Like trim, but null becomes "", so callers never need a null check.
        return ( s == null ? "" : s.toString().trim() );
    }

    public static final String trimToNull( CharSequence s ) {
        // Text that is only whitespace, such as "   ", trims to "" and then becomes null.
        final String t = trim( s );
        return ( isEmpty( t ) ? null : t );
    }

    /** Trimmed text, never null: the form keys and codes are compared in. */
    public static final String normalize( CharSequence s ) {
        // Keys and codes compare equal after this even if one side was null and the other empty or
        // blank.
        return trimToEmpty( s );
    }

    public static final String normalizeKey( CharSequence s ) {
        return normalize( s );
    }

    /** Value text with line breaks and tabs turned into blanks and trimmed. */
    public static final String normalizeValue( CharSequence s ) {
        // Each of CR, LF and tab becomes one blank and runs are not merged, so "a\r\nb" becomes "a
        // b" with two blanks. Only the ends are trimmed.
        return ( s == null ? null : s.toString().replace( '\r', ' ' ).replace( '\n', ' ' ).replace( '\t', ' ' ).trim() );
    }

    /** Trimmed text with control characters removed; null when nothing is left. */
    public static final String clean( CharSequence s ) {
        if (s == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder( s.length() );
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt( i );
            // isISOControl covers U+0000 to U+001F and U+007F to U+009F, so tabs and line breaks
            // are dropped rather than turned into blanks: "a\tb" becomes "ab".
            if (! Character.isISOControl( c )) {
                builder.append( c );
            }
        }
        // trimToNull makes text that held only blanks and control chars come back as null.
        return trimToNull( builder );
    }

    /** Leaves only letters, digits, '.', '-' and '_'. */
    public static final String sanitize( CharSequence s ) {
        if (s == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder( s.length() );
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt( i );
            // Letters and digits count in every script, so "été" survives. Blanks, brackets and
            // slashes go: "my file (1).txt" becomes "myfile1.txt". The result is "" rather than
            // null when nothing is left.
            if (Character.isLetterOrDigit( c ) || c == '.' || c == '-' || c == '_') {
                builder.append( c );
            }
        }
        return builder.toString();
    }

    /** Characters that are not allowed in file names become '_'. */
    public static final String toSafeFileName( CharSequence s ) {
        // Each of \ / : * ? " < > | and each char from 0x00 to 0x1f is replaced by one '_'. For
        // example, "a/b:c" becomes "a_b_c". Other chars, including blanks, stay.
        return ( s == null ? null : s.toString().replaceAll( "[\\\\/:*?\"<>|\\x00-\\x1f]", "_" ) );
    }

    public static final String encodeName( CharSequence s ) {
        // Same as toSafeFileName, but null becomes "".
        return nullToEmpty( toSafeFileName( s ) );
    }

    /** Form value text; null is sent as an empty value. */
    public static final String encodeValue( CharSequence s ) {
        return nullToEmpty( s );
    }

    public static final String trimStart( CharSequence s ) {
        if (s == null) {
            return null;
        }
        int i = 0;
        while (i < s.length() && Character.isWhitespace( s.charAt( i ) )) i++;
        return s.subSequence( i, s.length() ).toString();
    }

    public static final String trimEnd( CharSequence s ) {
        if (s == null) {
            return null;
        }
        int i = s.length();
        while (i > 0 && Character.isWhitespace( s.charAt( i - 1 ) )) i--;
        return s.subSequence( 0, i ).toString();
    }

    /** s without c at its start and end. */
    public static final String stripChar( CharSequence s, char c ) {
        if (s == null) {
            return null;
        }
        int start = 0, end = s.length();
        while (start < end && s.charAt( start ) == c) start++;
        while (end > start && s.charAt( end - 1 ) == c) end--;
        return s.subSequence( start, end ).toString();
    }

    public static final String ensureSuffix( CharSequence s, String suffix ) {
        final String t = nullToEmpty( s );
        // A null s yields the suffix alone. A null suffix returns the text unchanged, and text
        // that already ends with the suffix gets no second copy.
        return ( suffix == null || t.endsWith( suffix ) ) ? t : t + suffix;
    }

    public static final String removeSuffix( CharSequence s, char suffix ) {
        final String t = asString( s );
        // Removes only one trailing char: "a//" with '/' becomes "a/".
        return ( t != null && t.length() > 0 && t.charAt( t.length() - 1 ) == suffix ) ? t.substring( 0, t.length() - 1 ) : t;
    }

    /** The rest of s after prefix, or fallback when s does not start with prefix. */
    public static final String removePrefix( CharSequence s, String prefix, String fallback ) {
        // Returns fallback, not s, when s is null, prefix is null, or s lacks the prefix, so
        // callers can tell a missing prefix apart from an empty rest.
        return ( s != null && prefix != null && s.toString().startsWith( prefix ) ) ? s.toString().substring( prefix.length() ) : fallback;
    }

    /**
     * A directory path: runs of separator collapsed into one, ending with one separator, so a
     * name can be appended.
     */
    public static final String normalizeSeparators( CharSequence s, String separator ) {
        // With no separator there is nothing to collapse, so s is returned as text.
        if (s == null || isEmpty( separator )) {
            return asString( s );
        }
        // The separator is appended first so the result always ends with one. For "a//b" and "/",
        // t starts as "a//b/".
        String t = s.toString() + separator;
        final String twice = separator + separator;
        // Each pass halves runs of separators until none is doubled, so "a//b/" becomes "a/b/" and
        // "a/" becomes "a/" again. Empty s gives just the separator. The loop ends because every
        // replace shortens t.
        while (t.contains( twice )) {
            t = t.replace( twice, separator );
        }
        return t;
    }

    /** Asset path with '\' turned into '/' and no leading or trailing '/'. */
    public static final String normalizeAssetPath( CharSequence s ) {
        // Backslashes become '/' before collapsing, then outer slashes are stripped. For example,
        // "\\assets\\img\\" becomes "/assets/img/", is collapsed, and ends as "assets/img"; ""
        // ends as "".
        return ( s == null ? null : stripChar( normalizeSeparators( s.toString().replace( '\\', '/' ), "/" ), '/' ) );
    }

    public static final String substringBefore( CharSequence s, String separator, String fallback ) {
        if (s == null || separator == null) {
            return fallback;
        }
        final int index = s.toString().indexOf( separator );
        // Only the first occurrence counts: "a=b=c" with "=" gives "a". A missing separator gives
        // fallback, not s.
        return ( index < 0 ? fallback : s.toString().substring( 0, index ) );
    }

    public static final String substringAfter( CharSequence s, String separator, String fallback ) {
        if (s == null || separator == null) {
            return fallback;
        }
        final int index = s.toString().indexOf( separator );
        // The rest after the first occurrence, so "a=b=c" with "=" gives "b=c".
        return ( index < 0 ? fallback : s.toString().substring( index + separator.length() ) );
    }

    /* CASE */

    public static final String toLower( CharSequence s ) {
        // Uses the device locale, unlike containsNormalized, so the result can depend on the
        // language: in Turkish, "I" lower-cases to a dotless i.
        return ( s == null ? null : s.toString().toLowerCase( Locale.getDefault() ) );
    }

    public static final String toUpper( CharSequence s ) {
        // Upper-cases with the device locale as well; toUpperCase forwards here.
        return ( s == null ? null : s.toString().toUpperCase( Locale.getDefault() ) );
    }

    public static final String toUpperCase( CharSequence s ) {
        return toUpper( s );
    }

    /* REPLACING */

    /** Replaces each occurrence of target; a backslash in target quotes the character after it, as in a pattern ("\\%s" stands for "%s"). */
    public static final String replace( CharSequence s, CharSequence target, CharSequence replacement ) {
        // The target is first unescaped: each backslash pair collapses to the char after it, so a
        // target written as "\\%s" matches the literal "%s". The swap itself is literal, not a
        // regex, and covers every occurrence. A null replacement deletes the matches.
        return ( s == null ? null : s.toString().replace( target.toString().replaceAll( "\\\\(.)", "$1" ), replacement == null ? "" : replacement ) );
    }

    /** Two replacements, one after the other. */
    public static final String replace( CharSequence s, CharSequence target1, CharSequence replacement1, CharSequence target2, CharSequence replacement2 ) {
        // target1 is matched exactly as given, without unescaping, and only its first occurrence
        // changes. target2 then goes through replace, so all its occurrences change.
        return replace( replaceFirst( s, target1, replacement1 ), target2, replacement2 );
    }

    private static final String replaceFirst( CharSequence s, CharSequence target, CharSequence replacement ) {
        if (s == null || target == null) {
            return asString( s );
        }
        final String t = s.toString();
        final int index = t.indexOf( target.toString() );
        // For "a-b-c" with "-" and "+", the result is "a+b-c". An empty target is found at index
        // 0, so the replacement is put in front.
        return ( index < 0 ? t : t.substring( 0, index ) + nullToEmpty( replacement ) + t.substring( index + target.length() ) );
    }

    /**
     * replaceAll, replaceLiteral, replaceSequence and replaceText all forward to replace, so
     * despite its name replaceAll is not a regex replace.
     */
    public static final String replaceAll( CharSequence s, CharSequence target, CharSequence replacement ) {
        return replace( s, target, replacement );
    }

    public static final String replaceLiteral( CharSequence s, CharSequence target, CharSequence replacement ) {
        return replace( s, target, replacement );
    }

    public static final String replaceSequence( CharSequence s, CharSequence target, CharSequence replacement ) {
        return replace( s, target, replacement );
    }

    public static final String replaceText( CharSequence s, CharSequence target, CharSequence replacement ) {
        return replace( s, target, replacement );
    }

    /** Replaces every match of the regular expression placeholder with value. */
    public static final String replacePlaceholder( CharSequence s, String placeholder, CharSequence value ) {
        // placeholder is a regular expression, such as "\\{name\\}". quoteReplacement keeps '$'
        // and '\' in value literal; without it they would be read as group references.
        return ( s == null ? null : s.toString().replaceAll( placeholder, Matcher.quoteReplacement( nullToEmpty( value ) ) ) );
    }

    /** Three literal replacements, one after the other. */
    public static final String replacePairs( CharSequence s, CharSequence t1, CharSequence r1, CharSequence t2, CharSequence r2, CharSequence t3, CharSequence r3 ) {
        // The order matters: text put in by r1 can itself be matched by t2 or t3.
        return replace( replace( replace( s, t1, r1 ), t2, r2 ), t3, r3 );
    }

    public static final String repeat( char c, int count ) {
        final StringBuilder builder = new StringBuilder();
        // A count of zero or less skips the loop and gives "".
        for (int i = 0; i < count; i++) {
            builder.append( c );
        }
        return builder.toString();
    }

    public static final String repeatChar( char c, int count ) {
        return repeat( c, count );
    }

    /* JOINING AND SPLITTING */

    /** Joins the parts that are not empty with separator; empty when none is (null for no array). */
    public static final String join( CharSequence separator, CharSequence... parts ) {
        // Only a null array gives null; an array whose parts are all empty gives "".
        if (parts == null) {
            return null;
        }
        StringBuilder builder = null;
        for (CharSequence part : parts) {
            // Empty and null parts are skipped, so no doubled separators appear: ", " with "a",
            // "", null, "b" gives "a, b".
            if (! isEmpty( part )) {
                if (builder == null) {
                    builder = new StringBuilder();
                }
                else if (separator != null) {
                    builder.append( separator );
                }
                builder.append( part );
            }
        }
        return ( builder == null ? "" : builder.toString() );
    }

    public static final String join( CharSequence[] parts, CharSequence separator ) {
        // Same join with the arguments in the other order.
        return join( separator, parts );
    }

    /** Joins values with separator; skipEmpty leaves empty values out. */
    public static final String join( Iterable<?> values, CharSequence separator, boolean skipEmpty ) {
        if (values == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object value : values) {
            final String s = asString( value );
            // With skipEmpty false, nulls and empties are kept as "", so [a, null, b] with ","
            // gives "a,,b". With skipEmpty true it gives "a,b".
            if (skipEmpty && isEmpty( s )) {
                continue;
            }
            // first stays true until a value is written, so skipped values at the start never
            // leave a leading separator.
            if (! first) {
                builder.append( separator );
            }
            builder.append( nullToEmpty( s ) );
            first = false;
        }
        return builder.toString();
    }

    public static final String joinArray( Object[] values, CharSequence separator, boolean skipEmpty ) {
        // Arrays.asList wraps the array without copying it, and the iterable join does the work.
        return ( values == null ? null : join( java.util.Arrays.asList( values ), separator, skipEmpty ) );
    }

    public static final String joinWith( CharSequence separator, CharSequence a, CharSequence b ) {
        // Goes through the varargs join, so an empty a or b leaves no stray separator.
        return join( separator, a, b );
    }

    public static final String concat( CharSequence[] parts ) {
        // Empty and null parts are dropped here too, since this is join with "".
        return join( "", parts );
    }

    /** Arguments as "a, b, c"; null when there are none. */
    public static final String joinArgs( Object[] args ) {
        // A null array gives null, while an empty array gives "". Values are never skipped, so a
        // null argument appears as an empty slot.
        return ( args == null ? null : joinArray( args, ", ", false ) );
    }

    /** Splits s at each match of the regular expression separator; null gives no parts. */
    public static final String[] split( CharSequence s, String separator ) {
        // The separator is a regex, so "." would split at every char. String.split drops trailing
        // empty strings: "a,b,," with "," gives ["a","b"], while "" gives one empty part.
        return ( s == null ? new String[0] : s.toString().split( separator ) );
    }

    public static final String[] split( CharSequence s, char separator ) {
        // Pattern.quote makes chars such as '.' or '|' count as literal separators.
        return split( s, Pattern.quote( String.valueOf( separator ) ) );
    }

    /** Splits s at each of the characters in separators. */
    public static final String[] splitByAnyOf( CharSequence s, String separators ) {
        if (s == null) {
            return new String[0];
        }
        final List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            // Each char listed in separators ends a part. Unlike split, empty parts are kept,
            // trailing ones included: "a,,b;" with ",;" gives ["a","","b",""].
            if (separators.indexOf( s.charAt( i ) ) >= 0) {
                parts.add( s.subSequence( start, i ).toString() );
                start = i + 1;
            }
        }
        // The text after the last separator is always added, so null aside there is at least one
        // part.
        parts.add( s.subSequence( start, s.length() ).toString() );
        return parts.toArray( new String[0] );
    }

    public static final String[] splitLines( CharSequence s ) {
        // "\r\n" comes first in the alternation, so a CRLF pair counts as one break rather than
        // two.
        return split( s, "\r\n|\r|\n" );
    }

    /* PATTERNS */

    public static final Pattern compilePattern( String regex ) {
        // Invalid syntax throws PatternSyntaxException here rather than later at match time.
        return Pattern.compile( regex );
    }

    /** The text of group in the first match of pattern in s, or null. */
    public static final String extractGroup( Pattern pattern, int group, CharSequence s ) {
        if (pattern == null || s == null) {
            return null;
        }
        final Matcher matcher = pattern.matcher( s );
        // find() takes the first match anywhere in s. A group that did not take part gives null,
        // and a group number beyond the pattern's groups throws IndexOutOfBoundsException.
        return matcher.find() ? matcher.group( group ) : null;
    }

    /* PARSING */

    public static final Integer parseIntOrNull( CharSequence s ) {
        if (s == null) {
            return null;
        }
        try {
            // The text is trimmed first, and a leading '+' or '-' is allowed: " +5 " gives 5.
            // "1.0", "" and values beyond int range give null.
            return Integer.valueOf( s.toString().trim() );
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    public static final Integer parseInteger( CharSequence s ) {
        // parseInteger, toInteger and parseNullableInt return null for bad input; the int variants
        // below fall back to a default.
        return parseIntOrNull( s );
    }

    public static final Integer toInteger( CharSequence s ) {
        return parseIntOrNull( s );
    }

    public static final Integer parseNullableInt( CharSequence s ) {
        return parseIntOrNull( s );
    }

    public static final int parseInt( CharSequence s, int defaultValue ) {
        final Integer value = parseIntOrNull( s );
        // Invalid and missing text both give defaultValue, so parseInt(s) cannot tell "0" apart
        // from garbage.
        return ( value == null ? defaultValue : value );
    }

    public static final int parseInt( CharSequence s ) {
        return parseInt( s, 0 );
    }

    public static final int parseIntOr( CharSequence s, int defaultValue ) {
        return parseInt( s, defaultValue );
    }

    public static final int parseIntOrDefault( CharSequence s, int defaultValue ) {
        return parseInt( s, defaultValue );
    }

    public static final int toIntOrDefault( CharSequence s, int defaultValue ) {
        return parseInt( s, defaultValue );
    }

    public static final int parseIntOrZero( Object o ) {
        // Uses the object's toString, so an Integer 5 gives 5 but a Double 5.0 gives "5.0", which
        // fails and becomes 0.
        return parseInt( asString( o ), 0 );
    }

    public static final int parseIntSafe( CharSequence s ) {
        return parseInt( s, 0 );
    }

    public static final int toInt( CharSequence s ) {
        return parseInt( s, 0 );
    }

    public static final long parseLong( CharSequence s ) {
        if (s == null) {
            return 0L;
        }
        try {
            // Trimmed like the int parser; text that is not a number or is out of range gives 0
            // instead of throwing.
            return Long.parseLong( s.toString().trim() );
        }
        catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static final Float parseFloatObject( CharSequence s ) {
        if (s == null) {
            return null;
        }
        try {
            // A comma becomes a dot, so "3,5" gives 3.5. A grouped value such as "1,234.5" becomes
            // "1.234.5" and gives null. Float.valueOf also accepts forms such as "NaN", "Infinity"
            // and "2f".
            return Float.valueOf( s.toString().trim().replace( ',', '.' ) );
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    public static final Float parseNullableValue( CharSequence s ) {
        return parseFloatObject( s );
    }

    public static final float toFloatOrDefault( CharSequence s, float defaultValue ) {
        // A null or unparsable value gives defaultValue; parseFloat uses 0.
        final Float value = parseFloatObject( s );
        return ( value == null ? defaultValue : value );
    }

    public static final float parseFloat( CharSequence s ) {
        return toFloatOrDefault( s, 0f );
    }

    public static final double toDoubleOrDefault( CharSequence s, double defaultValue ) {
        if (s == null) {
            return defaultValue;
        }
        try {
            // Same comma handling as parseFloatObject, but double precision and a caller-chosen
            // fallback.
            return Double.parseDouble( s.toString().trim().replace( ',', '.' ) );
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static final double parseDouble( CharSequence s ) {
        return toDoubleOrDefault( s, 0.0 );
    }

    /** "true"/"false" in any case, "1"/"0" and "yes"/"no"; null for anything else. */
    public static final Boolean parseBooleanOrNull( CharSequence s ) {
        final String t = trim( s );
        if (t == null) {
            return null;
        }
        // "true" and "yes" match in any case and "1" only exactly; the text is trimmed, so " YES "
        // counts.
        if (t.equalsIgnoreCase( "true" ) || t.equals( "1" ) || t.equalsIgnoreCase( "yes" )) {
            return Boolean.TRUE;
        }
        if (t.equalsIgnoreCase( "false" ) || t.equals( "0" ) || t.equalsIgnoreCase( "no" )) {
            return Boolean.FALSE;
        }
        // Any other text, such as "2" or "on", gives null so callers can choose their own default.
        return null;
    }

    public static final Boolean parseBooleanObject( CharSequence s ) {
        return parseBooleanOrNull( s );
    }

    public static final boolean parseBooleanOr( CharSequence s, boolean defaultValue ) {
        final Boolean value = parseBooleanOrNull( s );
        // Unrecognised text falls back to defaultValue; parseBoolean and toBoolean use false.
        return ( value == null ? defaultValue : value );
    }

    public static final boolean toBooleanOrDefault( CharSequence s, boolean defaultValue ) {
        return parseBooleanOr( s, defaultValue );
    }

    public static final boolean parseBoolean( CharSequence s ) {
        return parseBooleanOr( s, false );
    }

    public static final boolean toBoolean( CharSequence s ) {
        return parseBooleanOr( s, false );
    }

    public static final URI toUri( CharSequence s ) {
        // Blank or null text gives null, so callers never get an empty URI.
        if (isBlank( s )) {
            return null;
        }
        try {
            // Text without a scheme is accepted as a relative URI; only a syntax error gives null.
            return new URI( s.toString().trim() );
        }
        catch (java.net.URISyntaxException e) {
            return null;
        }
    }

    public static final Uri parseUri( CharSequence s ) {
        // Unlike toUri, the text is not trimmed or blank-checked before Uri.parse.
        return ( s == null ? null : Uri.parse( s.toString() ) );
    }

    /** A video link as a URL: text without a scheme is taken as a web address. */
    public static final String toVideoUrl( CharSequence s ) {
        final String t = trim( s );
        if (isEmpty( t ) || t.contains( "://" )) {
            return t;
        }
        return "https://" + t;
    }

    /* ENCODING */

    public static final String urlDecode( CharSequence s ) {
        if (s == null) {
            return null;
        }
        try {
            // URLDecoder turns '+' into a blank and "%xx" into bytes read as UTF-8.
            return URLDecoder.decode( s.toString(), ENCODING );
        }
        catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Malformed escapes such as "%zz" or a trailing "%" give back the input unchanged
            // instead of throwing.
            return s.toString();
        }
    }

    public static final String decode( CharSequence s ) {
        return urlDecode( s );
    }

    public static final String decodeParamValue( CharSequence s ) {
        return urlDecode( s );
    }

    public static final String formEncode( CharSequence s, String charsetName ) {
        if (s == null) {
            return null;
        }
        try {
            // An empty charset name means UTF-8. A blank becomes '+', the form encoding.
            return URLEncoder.encode( s.toString(), isEmpty( charsetName ) ? ENCODING : charsetName );
        }
        catch (UnsupportedEncodingException e) {
            // An unknown charset name comes out as an unchecked IllegalArgumentException, so
            // callers need no checked catch.
            throw new IllegalArgumentException( e );
        }
    }

    public static final String encodeParamValue( CharSequence s ) {
        return formEncode( s, ENCODING );
    }

    /** URL encoding with blanks as "%20" and '~' left as it is (RFC 3986). */
    public static final String percentEncode( CharSequence s ) {
        return percentEncode( s, ENCODING );
    }

    public static final String percentEncode( CharSequence s, String charsetName ) {
        final String t = formEncode( s, charsetName );
        // A literal '+' in the input was already encoded as "%2B", so only blanks turn into "%20".
        // For "a b*~", form encoding gives "a+b*%7E" and this gives "a%20b%2A~".
        return ( t == null ? null : t.replace( "+", "%20" ).replace( "*", "%2A" ).replace( "%7E", "~" ) );
    }

    public static final byte[] decodeBase64( CharSequence s ) {
        // Base64.DEFAULT allows line breaks and padding; input that is not valid Base64 throws
        // IllegalArgumentException.
        return ( s == null ? null : Base64.decode( s.toString(), Base64.DEFAULT ) );
    }

    /** An SSID as Wi-Fi reports it, without the quotes around it. */
    public static final String formatSsid( CharSequence s ) {
        final String t = asString( s );
        // Quotes are removed only when both ends have one and the length is at least 2. "\"Home\""
        // becomes "Home", "\"\"" becomes "", and a lone quote stays.
        if (t != null && t.length() >= 2 && t.startsWith( "\"" ) && t.endsWith( "\"" )) {
            return t.substring( 1, t.length() - 1 );
        }
        return t;
    }

    public static final String countryDisplayName( CharSequence countryCode ) {
        // The name comes in the device's language from a Locale with only a country set.
        return ( isEmpty( countryCode ) ? null : new Locale( "", countryCode.toString() ).getDisplayCountry() );
    }

    /* NUMBER FORMATTING */

    /** value with digits decimals in the default locale; trimmed drops trailing zeros. */
    public static final String formatDecimal( double value, int digits, boolean grouping, boolean trimmed ) {
        final NumberFormat format = NumberFormat.getNumberInstance( Locale.getDefault() );
        format.setGroupingUsed( grouping );
        // Negative digits are clamped to 0, so the value is shown as a whole number.
        format.setMaximumFractionDigits( Math.max( 0, digits ) );
        // With trimmed set, trailing zeros go: for 1234.5 with 2 digits, an English locale gives
        // "1,234.50", or "1,234.5" when trimmed. Rounding uses NumberFormat's default half-even
        // mode, so 2.5 with 0 digits gives "2".
        format.setMinimumFractionDigits( trimmed ? 0 : Math.max( 0, digits ) );
        return format.format( value );
    }

    public static final String formatDecimal( double value, int digits, boolean grouping ) {
        // The overloads below forward to formatDecimal. formatFloat and formatNumber with four
        // arguments take trimmed before grouping, the opposite of formatDecimal's order.
        return formatDecimal( value, digits, grouping, false );
    }

    public static final String formatDecimal( double value, int digits ) {
        return formatDecimal( value, digits, true, false );
    }

    public static final String formatDimension( double value, int digits, boolean trimmed ) {
        return formatDecimal( value, digits, true, trimmed );
    }

    public static final String formatDouble( double value, int digits ) {
        return formatDecimal( value, digits, true, false );
    }

    public static final String formatDouble( double value, int digits, boolean trimmed ) {
        return formatDecimal( value, digits, true, trimmed );
    }

    public static final String formatFloat( double value, int digits ) {
        return formatDecimal( value, digits, true, false );
    }

    public static final String formatFloat( double value, int digits, boolean trimmed ) {
        return formatDecimal( value, digits, true, trimmed );
    }

    public static final String formatFloat( double value, int digits, boolean trimmed, boolean grouping ) {
        return formatDecimal( value, digits, grouping, trimmed );
    }

    public static final String formatValue( double value, int digits, boolean trimmed ) {
        return formatDecimal( value, digits, true, trimmed );
    }

    public static final String formatNumber( double value ) {
        // With no fraction digits 1234.6 rounds to "1,235", and grouping follows the default
        // locale.
        return formatDecimal( value, 0, true, true );
    }

    public static final String formatNumber( double value, int digits ) {
        return formatDecimal( value, digits, true, false );
    }

    public static final String formatNumber( double value, boolean grouping ) {
        return formatDecimal( value, 0, grouping, true );
    }

    public static final String formatNumber( double value, int digits, boolean trimmed ) {
        return formatDecimal( value, digits, true, trimmed );
    }

    public static final String formatNumber( double value, int digits, boolean trimmed, boolean grouping ) {
        return formatDecimal( value, digits, grouping, trimmed );
    }

    public static final String formatInt( long value ) {
        return formatInt( value, true );
    }

    public static final String formatInt( long value, boolean grouping ) {
        final NumberFormat format = NumberFormat.getIntegerInstance( Locale.getDefault() );
        // The integer instance of NumberFormat with locale grouping; 1234567 gives "1,234,567" in
        // English.
        format.setGroupingUsed( grouping );
        return format.format( value );
    }

    /** value with at least minDigits digits, without grouping. */
    public static final String formatInt( long value, int minDigits ) {
        final NumberFormat format = NumberFormat.getIntegerInstance( Locale.getDefault() );
        format.setGroupingUsed( false );
        // minDigits below 1 is clamped to 1, so values are padded but never cut: 7 with 3 gives
        // "007", and 1234 with 3 stays "1234".
        format.setMinimumIntegerDigits( Math.max( 1, minDigits ) );
        return format.format( value );
    }

    public static final String formatInteger( long value ) {
        return formatInt( value, true );
    }

    /** A duration in milliseconds as "[d ]hh:mm:ss.mmm". */
    public static final String formatDuration( long millis ) {
        final boolean negative = millis < 0;
        long rest = Math.abs( millis );
        // 86400000 ms is one day. After the remainder, the hour field stays below 24.
        final long days = rest / 86400000L;
        rest %= 86400000L;
        // For 90061001 ms, days is 1 and rest is 3661001, which gives "01:01:01.001".
        final String time = String.format( Locale.ROOT, "%02d:%02d:%02d.%03d", rest / 3600000L, ( rest / 60000L ) % 60, ( rest / 1000L ) % 60, rest % 1000L );
        // The sign goes in front of everything, so -1500 gives "-00:00:01.500", and a day count
        // appears only when it is above zero.
        return ( negative ? "-" : "" ) + ( days > 0 ? days + "d " : "" ) + time;
    }

    /* STRING RESOURCES */

    /** The string of resource resId, or null when there is no context or id. */
    public static final String getString( Context context, int resId ) {
        // 0 is never a valid resource id, so it counts as none. A non-zero id that does not exist
        // still makes context.getString throw Resources.NotFoundException.
        return ( context == null || resId == 0 ) ? null : context.getString( resId );
    }

    public static final String getString( Context context, int resId, String defaultValue ) {
        final String s = getString( context, resId );
        // defaultValue is used only for a missing context or a 0 id; an existing resource is
        // returned even when it is empty.
        return ( s == null ? defaultValue : s );
    }

    /**
     * getStringOrDefault, getStringResource and resolveString forward to the three-argument
     * getString.
     */
    public static final String getStringOrDefault( Context context, int resId, String defaultValue ) {
        return getString( context, resId, defaultValue );
    }

    public static final String getStringResource( Context context, int resId, String defaultValue ) {
        return getString( context, resId, defaultValue );
    }

    public static final String resolveString( Context context, int resId, String defaultValue ) {
        return getString( context, resId, defaultValue );
    }

    /**
     * getContextString through loadString and getText are aliases of the two-argument getString;
     * getResText forwards through getText.
     */
    public static final String getContextString( Context context, int resId ) {
        return getString( context, resId );
    }

    public static final String getProviderString( Context context, int resId ) {
        return getString( context, resId );
    }

    public static final String getResString( Context context, int resId ) {
        return getString( context, resId );
    }

    public static final String getResourceString( Context context, int resId ) {
        return getString( context, resId );
    }

    public static final String getStringFor( Context context, int resId ) {
        return getString( context, resId );
    }

    public static final String getStringFrom( Context context, int resId ) {
        return getString( context, resId );
    }

    public static final String getLabel( Context context, int resId ) {
        return getString( context, resId );
    }

    public static final String getUnitString( Context context, int resId ) {
        return getString( context, resId );
    }

    public static final String loadString( Context context, int resId ) {
        return getString( context, resId );
    }

    public static final String getText( Context context, int resId ) {
        return getString( context, resId );
    }

    public static final String getResText( Context context, int resId ) {
        return getText( context, resId );
    }

    public static final String[] getStringArray( Context context, int resId ) {
        // Same null rules as getString, for string-array resources.
        return ( context == null || resId == 0 ) ? null : context.getResources().getStringArray( resId );
    }

    public static final String[] loadStringArray( Context context, int resId ) {
        return getStringArray( context, resId );
    }

    /** Id of the string named name, or 0. */
    public static final int findResId( Context context, String name ) {
        // name is the bare resource name, such as "app_name", looked up among strings in the app's
        // own package. No match gives 0, which the getString helpers then treat as no id.
        return ( context == null || isEmpty( name ) ) ? 0 : context.getResources().getIdentifier( name, "string", context.getPackageName() );
    }
}
