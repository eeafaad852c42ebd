/*
 * Percent-encodes text for URLs and form bodies, and reads and builds query parameters.
 * SpaceEncoding chooses between two sets of characters that are left unchanged: the URI set, where
 * a space becomes %20, and the form set, where it becomes a plus sign. Each constant either
 * encodes a whole string through StringUtils or wraps a Writer in a PercentEncodingWriter that
 * encodes while streaming. That writer holds unsafe characters in a buffer and writes them as %XX
 * bytes once a safe character, a flush or a String write follows.
 */
package app.download;

import app.core.StringUtils;
import app.data.model.BufferedFilterWriter;
import app.data.model.EncodingWriter;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.BitSet;
import java.util.regex.Pattern;

public final class UrlUtil {

    public enum SpaceEncoding {

        SPACE_AS_P20 {
            // Built once per constant and shared by every writer that constant creates.
            private final BitSet uriSafeBits = PercentEncodingWriter.createUriSafeBits();

            @Override
            public final EncodingWriter wrap(final Writer dest, int bufferSize, Charset cs) {
                return new PercentEncodingWriter(dest, bufferSize, cs, uriSafeBits
                );
            }

            @Override
            public final String encode(String url) throws UnsupportedEncodingException {
                // Uses UTF-8; encodeWith takes another charset name.
                return encodeWith(url, "UTF-8");
            }

            @Override
            public final String encodeWith(String raw, String cs) throws UnsupportedEncodingException {
                return StringUtils.percentEncode(raw, cs);
            }
        },
        SPACE_AS_PLUS {
            private final BitSet formSafeBits = PercentEncodingWriter.createFormSafeBits();

            @Override
            public final EncodingWriter wrap(final Writer dest, int bufferSize, Charset cs) {
                return new PercentEncodingWriter(dest, bufferSize, cs, formSafeBits
                );
            }

            @Override
            public final String encode(final String url) throws UnsupportedEncodingException {
                return encodeWith(url, "UTF-8");
            }

            @Override
            public final String encodeWith(String value, String charsetName) throws UnsupportedEncodingException {
                return StringUtils.formEncode(value, charsetName);
            }

        };

        public abstract EncodingWriter wrap(final Writer dest, int bufferSize, Charset cs);

        public abstract String encode(String s) throws UnsupportedEncodingException;

        public abstract String encodeWith(final String s, final String charsetName) throws UnsupportedEncodingException;
    }

    public static final class PercentEncodingWriter extends BufferedFilterWriter {

        /**
         * Characters whose bit is set are written unchanged. Characters above 255 never have a bit
         * set, so they are always encoded.
         */
        private final BitSet safeChars;
        private final java.nio.charset.Charset enc;

        /**
         * Holds a run of unsafe characters until encodeBuffer turns them into escapes; it is
         * created on first use.
         */
        private CharArrayWriter buf = null;

        /**
         * Set when a block ends on a high surrogate, so the next block can join its low surrogate
         * before encoding.
         */
        private boolean awaitingLowSurrogate = false;

        public PercentEncodingWriter(final Writer downstream, final int bufSize, final java.nio.charset.Charset encoding, final BitSet safeBits) {
            super(downstream, bufSize);
            enc = encoding;
            safeChars = safeBits;
        }

        /**
         * Letters, digits and _-!.~'()* stay as they are. A space is not in this set, so it comes
         * out as %20.
         */
        static final BitSet createUriSafeBits() {
            final BitSet b = new BitSet(256);
            for (int i = 'a'; i <= 'z'; ++i) b.set(i);
            for (int i = 'A'; i <= 'Z'; ++i) b.set(i);
            for (int i = '0'; i <= '9'; ++i) b.set(i);
            b.set('_');
            b.set('-');
            b.set('!');
            b.set('.');
            b.set('~');
            b.set('\'');
            b.set('(');
            b.set(')');
            b.set('*');
            return b;
        }

        /**
         * Letters, digits and -_.* stay as they are. The space bit is set so that write can
         * replace a space with a plus sign.
         */
        static final BitSet createFormSafeBits() {
            final BitSet b = new BitSet(256);
            for (int i = 'a'; i <= 'z'; ++i) b.set(i);
            for (int i = 'A'; i <= 'Z'; ++i) b.set(i);
            for (int i = '0'; i <= '9'; ++i) b.set(i);
            b.set(' ');
            b.set('-');
            b.set('_');
            b.set('.');
            b.set('*');
            return b;
        }

        private final void flushPending() throws IOException {
            encodeBuffer();
            awaitingLowSurrogate = false;
        }

        private static final boolean isLowSurrogate(final int c) {
            return c >= 0xdc00 && c <= 0xdfff;
        }

        private final void encodeBuffer() throws IOException {
            if (null == buf || buf.size() <= 0) return;
            final String chars = buf.toString();
            // Encoding the whole run at once lets a multi-byte character or a surrogate pair
            // become one byte sequence. Without a charset, the platform default is used.
            final byte[] encoded = null == enc? chars.getBytes() : chars.getBytes(enc);
            buf.reset();
            // upper-case hex digits
            for (byte e : encoded) buf.append('%')
                    .append(Character.toUpperCase(Character.forDigit((e >> 4 & 0xf), 16)))
                    .append(Character.toUpperCase(Character.forDigit((e & 0xf), 16)));
            // Each byte becomes three characters, high nibble first, and the same buffer is reused
            // to build them. For example, é in UTF-8 is the bytes C3 A9, which are written as
            // %C3%A9.
            buf.writeTo(out);
            buf.reset();
        }

        @Override
        public final void flush() throws IOException {
            // Pending escapes are written before the downstream flush, so the output keeps its
            // order.
            flushPending();
            super.flush();
        }

        @Override
        public final void write(String str, int off, int len) throws IOException {
            super.write(str, off, len);
            // After a String write nothing stays buffered, and a trailing high surrogate is no
            // longer awaited.
            flushPending();
        }

        @Override
        public final void write(char[] chars, int offset, int length) throws IOException {
            // An empty or negative length writes nothing. Safe characters are not copied one by
            // one: bufStart marks the start of the current plain run, which writeChars writes in
            // one go when an unsafe character, a space or the end of the block is reached.
            if (length <= 0) return;
            final int blockEnd = offset + length;
            int bufStart = offset, chunkEnd = offset;
            for (; chunkEnd < blockEnd; ++chunkEnd) {
                if (awaitingLowSurrogate) {
                    awaitingLowSurrogate = false;
                    // A low surrogate that completes a pair from the previous block joins the
                    // buffer; any other character is processed again as a normal one.
                    if (isLowSurrogate(chars[chunkEnd])) {
                        if (null == buf) buf = new CharArrayWriter();
                        buf.write(chars[chunkEnd]);
                        bufStart = writeChars(out, chars, bufStart, chunkEnd);
                    }
                    else --chunkEnd; // handle this char again as a regular one
                }
                else if (safeChars.get(chars[chunkEnd])) {
                    // A safe character ends any run of unsafe ones, so their escapes are written
                    // first, ahead of the plain run that follows.
                    encodeBuffer();
                    // Only the form set contains a space, so here the plain characters before the
                    // space are written and then a '+'. For example, form mode turns 'a b' into
                    // 'a+b'.
                    if (' ' == chars[chunkEnd]) {
                        bufStart = writeChars(out, chars, bufStart, chunkEnd);
                        out.append('+');
                    }
                }
                else {
                    bufStart = writeChars(out, chars, bufStart, chunkEnd);
                    if (null == buf) buf = new CharArrayWriter();
                    buf.write(chars[chunkEnd]);
                    // A high surrogate is kept with the low surrogate that follows it so both are
                    // encoded as one code point. If the block ends first, the pair is finished on
                    // the next write.
                    final boolean br = chars[chunkEnd] >= 0xd800 && chars[chunkEnd] <= 0xdbff;
                    if (br) {
                        if (chunkEnd + 1 < blockEnd) {
                            final char c = chars[chunkEnd + 1];
                            if (isLowSurrogate(c)) {
                                buf.write(c);
                                ++chunkEnd;
                                bufStart = chunkEnd + 1;
                            }
                        }
                        else {
                            awaitingLowSurrogate = true;
                        }
                    }
                }
            }
            // Writes the last plain run. Unsafe characters still in the buffer wait for the next
            // safe character, String write or flush.
            writeChars(out, chars, bufStart, blockEnd);
        }

    }



    /**
     * Matches key= only at the start of the string or right after '&' or '?'. For '?xkey=1&key=2'
     * and key 'key', the match inside 'xkey' is skipped and the value is '2'. The value runs to
     * the next '&' and is decoded, and an empty query or key gives null.
     */
    public static final String extractParam(String qs, String key) {
        if (StringUtils.isNotEmpty(qs) && StringUtils.isNotEmpty(key)) {
            final String etk = key + "=";
            int at = qs.indexOf(etk);
            while (at > 0 && qs.charAt(at - 1) != '&' && qs.charAt(at - 1) != '?') at = qs.indexOf(etk, at + 1);
            final String vgrab = at < 0 ? null : qs.substring(at + etk.length());
            return StringUtils.decodeParamValue(StringUtils.substringBefore(vgrab, "&", vgrab));
        }
        return null;
    }

    /**
     * Empty input is rejected. Otherwise the local part allows letters, digits, _, - and + in
     * dot-separated segments, and the address must end in a dot and a label of at least two
     * letters.
     */
    public static final boolean isValidEmail(String email) {
        return !StringUtils.isNotEmpty(email)?false
                :Pattern.compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(email).matches();
    }

    public static final String formatParam(String key, String value) {
        // An empty key gives null. The value is encoded, and a null encoding becomes an empty
        // string.
        return StringUtils.lengthOf(key) > 0? (key + "=" + StringUtils.emptyIfNull(StringUtils.encodeParamValue(value))) : null;
    }
}
