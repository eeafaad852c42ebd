/*
 * Reads a stream of tag-length-value elements laid out like BER encodings and reports each
 * top-level element to an EventHandler. parse wraps the input in a TlvReader. A root TlvNode with
 * a fixed constructed tag then treats the whole input as one indefinite-length body. For each
 * element, readAll reads its first tag byte, lets TagHeader decode the identifier and ValueReader
 * the length, calls the handler, and ends the element. Ending an element flushes its ValueReader;
 * for constructed bodies this discards any nested elements left unread, so the stream lands on the
 * next sibling. Each node keeps one reused child node, and all nodes share the reader's single
 * BufferHolder, char buffer and StringBuilder.
 */
package app.io.tlv;

import app.core.StringUtils;
import app.data.model.BitUtils;
import app.data.model.ReusableBuffer;
import app.data.model.DebugLog;
import app.data.IntList;
import app.data.model.IoUtils;
import app.data.model.InputStreamWrapper;
import app.data.ValueDecoder;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Owns the buffered input and the scratch buffers shared by every node of one parse; instances are
 * only created inside parse.
 */
public final class TlvReader implements Closeable {

    /**
     * Single pooled buffer used both for length bytes and for primitive contents; every acquire
     * resets it, so its contents stay valid only until the next acquire anywhere in this parse.
     */
    private final BufferHolder bufferPool = new BufferHolder();
    private final BufferedInputStream input;
    /**
     * Decides whether close() closes input; it is true when the caller passed dispose, or when the
     * reader built its own wrappers around a non-buffered stream.
     */
    private final boolean closeInput;
    private char[] charBuffer = null;
    private StringBuilder stringBuffer = null;

    /**
     * An already buffered stream is used as is and is closed only if dispose is true. Any other
     * stream is first wrapped in IoUtils.ClosingInputStream when dispose is false, then in a
     * 1024-byte BufferedInputStream, and the reader closes that outer wrapper itself.
     */
    private TlvReader(InputStream input, boolean dispose) {
        if (input instanceof BufferedInputStream) {
            this.input = (BufferedInputStream) input;
        } else {
            if (!dispose) {
                input = new IoUtils.ClosingInputStream(input);
                dispose = true;
            }
            this.input = new BufferedInputStream(input, 1024);
        }
        this.closeInput = dispose;
    }

    /**
     * Always throws the invalid-format IOException; callers in this file use it for truncated
     * input and bad length octets.
     */
    static final void failInvalid() throws IOException {
        throwInvalidFormat();
    }

    private static final void throwInvalidFormat() throws IOException {
        throw new IOException("Invalid format!");
    }

    /**
     * Created lazily once per reader and reused by every readString call.
     */
    private final char[] getCharBuffer() {
        if (charBuffer == null) {
            charBuffer = new char[32];
        }
        return charBuffer;
    }

    private final StringBuilder getStringBuilder() {
        if (stringBuffer == null) {
            stringBuffer = new StringBuilder(32);
        }
        return stringBuffer;
    }

    /**
     * Reads all top-level elements of source, calling handler for each, then closes the reader. It
     * returns the same handler, so results gathered in it can be taken straight from the call.
     */
    public static final <H extends TlvReader.EventHandler> H parse(InputStream source, boolean dispose, H handler) throws IOException {
        TlvReader obj = new TlvReader(source, dispose);
        return obj.parseInto(handler);
    }

    /**
     * Runs the root node in order: startTag makes it a constructed pseudo-element whose body is
     * the whole input, readAll reads children until end of input, and endTag flushes whatever
     * remains.
     */
    private final <H extends EventHandler> H parseInto(H target) throws IOException {
        TlvNode repeated = new TlvNode(this).withStream(input);
        try {
            repeated.startTag();
            repeated.readAll(target);
            repeated.endTag();
        } finally {
            try {
                repeated.closeChain();
            } finally {
                this.close();
            }
        }
        return target;
    }

    public final void close() throws IOException {
        if (closeInput) {
            input.close();
        }
    }

    public interface EventHandler {

        /**
         * Called once per child element with its node and its position among siblings; returning
         * false makes readAll log the element as unread when DebugLog is enabled. The node object
         * is refed for the next sibling, so it is only valid during this call.
         */
        boolean handle(TlvNode value, int index) throws IOException;
    }

    /**
     * Holds at most one ReusableBuffer, created on first acquire with the larger of the requested
     * count and the initial size (32 by default).
     */
    public static final class BufferHolder extends AtomicReference<ReusableBuffer> {

        private final int size;

        public BufferHolder() {
            this(32);
        }

        public BufferHolder(int initialSize) {
            super(null);
            this.size = initialSize;
        }

        /**
         * An existing buffer is reset and returned whatever count is; count only sizes the buffer
         * when it is first created. Example: with size 32, a first call with count 40 creates a
         * 40-byte buffer, and a later call with 100 returns that same buffer, reset.
         */
        final ReusableBuffer acquireAtLeast(int count) {
            ReusableBuffer value = get();
            if (value == null) {
                value = new ReusableBuffer(Math.max(count, size));
                set(value);
            } else {
                value.reset();
            }
            return value;
        }

        public final ReusableBuffer acquire() {
            return acquireAtLeast(0);
        }
    }

    /**
     * Lets one wrapper object be pointed at a new source for each indefinite-length body instead
     * of allocating another.
     */
    private static final class ReusableInputStream extends InputStreamWrapper {

        ReusableInputStream(InputStream source, boolean dispose) {
            super(source, dispose);
        }

        public final void setStream(InputStream value) {
            this.stream = value;
        }
    }

    public interface ClearableHandler extends EventHandler {

        /**
         * readAll calls this before reading the first child.
         */
        void clear();
    }

    public interface FinishingHandler extends EventHandler {

        /**
         * readAll calls this after its loop over the children completes without an exception.
         */
        void finish() throws IOException;
    }

    /**
     * Gives access to the content bytes of a primitive element through its node's body stream.
     * Each read method reads from that same stream, so once one has read the content, later calls
     * see only what is left.
     */
    public static final class PrimitiveValue {

        private final TlvNode owner;

        PrimitiveValue(TlvNode owner) {
            this.owner = owner;
        }

        /**
         * Copies the remaining content into the shared pooled buffer and returns it as an array.
         */
        public final byte[] readBytes() throws IOException {
            ReusableBuffer buffer = owner.owner.bufferPool.acquire();
            buffer.copyFrom(openStream(), true);
            return buffer.toByteArray();
        }

        /**
         * Decodes the content with StringUtils.DEFAULT_CHARSET into the reader's shared
         * StringBuilder, using the shared char buffer.
         */
        public final String readString() throws IOException {
            StringBuilder buffer = owner.owner.getStringBuilder();
            IoUtils.readInto(openDefaultReader(), true, buffer, owner.owner.getCharBuffer());
            return buffer.toString();
        }

        /**
         * Treats the content as a big-endian magnitude with the given sign; empty content yields
         * zero.
         */
        public final BigInteger toBigInteger(int sign) throws IOException {
            byte[] bytes = readBytes();
            if (bytes.length == 0) {
                return BigInteger.ZERO;
            }
            return new BigInteger(sign, bytes);
        }

        /**
         * Returns the stream set by the last length header: a decoder for definite lengths, or the
         * wrapper for the indefinite form.
         */
        public final InputStream openStream() {
            return owner.body.getCurrent();
        }

        public final InputStreamReader openDefaultReader() {
            return openReader(StringUtils.DEFAULT_CHARSET);
        }

        public final InputStreamReader openReader(Charset charset) {
            return IoUtils.newReader(openStream(), charset);
        }

        /**
         * Reads the content as a string, so calling toString consumes it. On an IOException it
         * logs the error and returns an empty string.
         */
        @Override
        public final String toString() {
            try {
                return readString();
            } catch (IOException e) {
                DebugLog.error(this, e, true);
                return "";
            }
        }
    }

    /**
     * Holds the decoded identifier of one element: the class bits (0x00, 0x40, 0x80 or 0xC0), the
     * constructed bit (0 or 0x20) and the tag number.
     */
    public static final class TagHeader {

        private int tagClass = 0;
        private int constructed = 0;
        private int tagNumber = 0;
        private boolean multiByte = false;
        private IntList tagNumbers = null;
        private int[] tagArray = null;

        /**
         * Builds "tagNumber/multiByte". For high-number tags it appends "[n]", where n is the
         * length of tagArray or tagNumbers, or -1 when neither exists.
         */
        private final String describe() {
            StringBuilder numbers = new StringBuilder();
            numbers.append(tagNumber).append("/").append(this.multiByte);
            String bytes;
            if (this.multiByte) {
                {
                    StringBuilder second = new StringBuilder();
                    second.append("[");
                    int len;
                    if (tagArray != null) {
                        len = tagArray.length;
                    } else if (tagNumbers != null) {
                        len = tagNumbers.size();
                    } else {
                        len = -1;
                    }
                    second.append(len);
                    second.append("]");
                    bytes = second.toString();
                }
            } else {
                bytes = "";
            }

            numbers.append(bytes);
            return numbers.toString();
        }

        public final IllegalArgumentException classNotSupported() {
            return new IllegalArgumentException("class type not supported in this context: " + this.tagClass);
        }

        public final IllegalArgumentException tagNotSupported() {
            return new IllegalArgumentException("tag number not supported in this context: " + this.describe());
        }

        public final int getTagClass() {
            return this.tagClass;
        }

        public final int getConstructed() {
            return this.constructed;
        }

        /**
         * Only short-form tags are allowed. Any tag in the high-number form throws, even a small
         * one such as 0x1F 0x05 whose number is 5.
         */
        public final int getTagNumber() {
            if (this.multiByte) {
                throw new UnsupportedOperationException("tag have to be simple for this call");
            }
            return this.tagNumber;
        }

        /**
         * Gives the root pseudo-element class 0xC0 and the constructed bit, so checkConstructed
         * accepts it.
         */
        final void reset() {
            this.tagClass = 0xC0;
            this.constructed = 0x20;
            this.tagNumber = 0;
            this.multiByte = false;
        }

        /**
         * slice is the first identifier byte, already read by the caller. More bytes are read from
         * source only when its low five bits are all ones.
         */
        final void parse(byte slice, InputStream source) throws IOException {
            this.tagClass = slice & 0xC0;
            this.constructed = slice & 0x20;
            int shortTagNumber = slice & 0x1F;
            this.multiByte = false;
            // Example: 0x1F 0x81 0x05 reads chunk 1 with the continuation bit set, then chunk 5 as
            // the last byte, giving 1 << 7 | 5 = 133 with multiByte true.
            if (shortTagNumber >= 0x1F) {
                // High tag number form: 7 bits per following byte, high bit marks continuation
                this.tagNumber = 0;
                if (tagNumbers != null) {
                    tagNumbers.clear();
                }
                int bitCount = 0;
                for (int value = 0; ; ) {
                    int sliceValue = source.read();
                    // Input that ends before a byte without the 0x80 bit throws invalid format.
                    if (sliceValue < 0) {
                        TlvReader.failInvalid();
                    } else {
                        int remaining = 0x20 - bitCount;
                        int chunk = sliceValue & 0x7F;
                        int bits = Math.min(7, remaining);
                        int mask = (1 << bits) - 1;
                        value = value << bits | mask & chunk;
                        bitCount += bits;
                        boolean last = !BitUtils.isSet(sliceValue, 0x80);
                        // A value is stored when 32 bits are filled or the last byte is reached.
                        // The first stored value becomes tagNumber; later ones are added to
                        // tagNumbers together with tagNumber.
                        if (bitCount >= 0x20 || last) {
                            if (multiByte) {
                                if (tagNumbers == null) {
                                    tagNumbers = new IntList(32);
                                }
                                tagNumbers.add(tagNumber);
                                tagNumbers.add(value);
                            } else {
                                this.multiByte = true;
                                this.tagNumber = value;
                            }
                            if (last)
                                break;
                            if (bits < 7) {
                                bitCount = 0;
                                value = chunk >>> 7 - bits;
                            } else {
                                bitCount = 0;
                                value = 0;
                            }
                        }
                    }
                }
            } else
                this.tagNumber = shortTagNumber;
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(TagHeader.class.getSimpleName()).append("{");
            builder.append(tagClass);
            builder.append("/");
            builder.append(constructed);
            builder.append("/");
            builder.append(describe());
            return builder.toString();
        }
    }

    /**
     * Decodes a length header and exposes the element's contents through getCurrent(). kind
     * records which stream is current: 0 is the int-length decoder, 1 the long-length decoder, 2
     * the BigInteger-length decoder and 3 the indefinite-length wrapper. Each decoder is created
     * once and then reset for later elements.
     */
    public static class ValueReader implements Closeable {

        private final BufferHolder pool;
        private int kind = 3;
        private ValueDecoder.ByteDecoder byteReader = null;
        private ValueDecoder.LongDecoder longReader = null;
        private ValueDecoder.BigIntegerDecoder bigReader = null;
        private ReusableInputStream wrapped = null;
        private InputStream current = null;

        public ValueReader(BufferHolder bufferPool) {
            this.pool = bufferPool;
        }

        // Reads until end of stream or two consecutive zero bytes
        private static final void skipContents(InputStream source) throws IOException {
            if (source != null) {
                int last = -1;
                while (true) {
                    int value = source.read();
                    // A lone zero is kept in last, so 0x00 0x05 0x00 0x00 stops only at the fourth
                    // byte.
                    if (value < 0 || (last == 0 && value == 0)) {
                        break;
                    }
                    last = value;
                }
            }
        }

        /**
         * Hands the decoder the backing array of the pooled buffer after acquire has reset it.
         */
        private static final void flushValue(ValueDecoder reader, BufferHolder pool) throws IOException {
            if (reader != null) {
                ReusableBuffer buffer = pool.acquire();

                byte[] data = buffer.getBuffer();
                reader.setBytes(data);
            }
        }

        @Override
        public final void close() throws IOException {
            if (byteReader != null) {
                byteReader.close();
                byteReader = null;
            }
            if (longReader != null) {
                longReader.close();
                longReader = null;
            }
            if (bigReader != null) {
                bigReader.close();
                bigReader = null;
            }
            if (wrapped != null) {
                wrapped.close();
                wrapped = null;
            }
            this.current = null;
        }

        final InputStream getCurrent() {
            return this.current;
        }

        /**
         * Parses one length header from source and returns the stream over the contents it
         * describes.
         */
        public final InputStream readFrom(InputStream source) throws IOException {
            this.readHeader(source);
            return this.getCurrent();
        }

        /**
         * The length bytes sit at the start of the pooled buffer, which may be larger. They are
         * copied into an exact-size array so BigInteger reads only them, as an unsigned value.
         */
        final boolean readBigInteger(InputStream source, byte[] buffer, int length) {
            this.kind = 2;

            byte[] bytes = buffer;
            if (length < bytes.length) {
                byte[] tmp = new byte[length];
                System.arraycopy(bytes, 0, tmp, 0, length);
                bytes = tmp;
            }
            BigInteger number = new BigInteger(1, bytes);
            if (bigReader == null) {
                bigReader = new ValueDecoder.BigIntegerDecoder(source, false, number);
            } else {
                bigReader.reset(source, number);
            }
            this.current = bigReader;
            return true;
        }

        /**
         * Wraps source without any length limit; the wrapper is created with dispose false and
         * reused through setStream.
         */
        boolean readWrapped(InputStream source) throws IOException {
            this.kind = 3;
            if (wrapped == null) {
                wrapped = new ReusableInputStream(source, false);

            } else {
                wrapped.setStream(source);
            }
            this.current = wrapped;
            return true;
        }

        final boolean readInt(InputStream source, int value) {
            this.kind = 0;
            if (byteReader == null) {
                byteReader = new ValueDecoder.ByteDecoder(source, false, value);
            } else {
                byteReader.reset(source, value);
            }
            this.current = byteReader;
            return true;
        }

        final boolean readLong(InputStream source, long value) {
            this.kind = 1;
            if (longReader == null) {
                longReader = new ValueDecoder.LongDecoder(source, false, value);
            } else {
                longReader.reset(source, value);
            }
            this.current = longReader;
            return true;
        }

        /**
         * Skips the rest of an indefinite body up to its closing pair of zero bytes; it does
         * nothing while no wrapper exists yet.
         */
        void drain() throws IOException {
            skipContents(wrapped);
        }

        /**
         * Must be called when an element ends so the stream moves past it. Kinds 0 to 2 pass the
         * reset pooled array to their decoder, and kind 3 drains the body.
         */
        public final void flush() throws IOException {
            ValueDecoder reader;
            switch (kind) {
                case 0: {
                    reader = byteReader;

                    break;
                }
                case 1: {
                    reader = longReader;

                    break;
                }
                case 2: {
                    reader = bigReader;

                    break;
                }
                case 3: {
                    reader = null;

                    drain();
                    break;
                }
                default:
                    return;
            }
            flushValue(reader, pool);
        }

        // Length octet: below 0x80 short form, 0x80 indefinite, otherwise the count of following length bytes
        final boolean readHeader(InputStream source) throws IOException {
            int value = source.read();
            if (value < 0) {
                TlvReader.failInvalid();

                return true;
            } else {
                // Short form: the octet is the length itself, so 0x05 means five content bytes.
                if (value < 128) {
                    return readInt(source, value);
                }
                // 0xFF is rejected as a length octet.
                if (value >= 255) {
                    TlvReader.failInvalid();

                    return true;
                }
                // 0x80 is the indefinite form: the contents are not length-limited, and only
                // constructed elements may use it (see ConstructedReader).
                if (value == 128) {
                    return readWrapped(source);
                } else {
                    // Long form: the low seven bits count the length bytes that follow, read
                    // big-endian; fewer bytes than announced throws.
                    value &= 127;
                    int expected = value;
                    ReusableBuffer chunk = pool.acquireAtLeast(value);
                    value = chunk.readUpTo(source, expected);
                    if (value != expected) {
                        TlvReader.failInvalid();

                        return true;
                    }
                    int size = chunk.size();
                    byte[] bytes = chunk.getBuffer();
                    if (bytes.length >= expected && size >= expected) {
                        // Picks the narrowest type that holds the length unsigned. Up to three
                        // bytes, or four with the top bit clear, fit an int; four with the top bit
                        // set, five to seven, or eight with the top bit clear fit a long; anything
                        // else goes to BigInteger. Example: 0x82 0x01 0x00 gives int 256, and 0x84
                        // 0x80 0x00 0x00 0x00 gives long 2147483648.
                        if (expected >= 4 && (expected != 4 || bytes[0] < 0)) {
                            if (expected >= 8 && (expected != 8 || bytes[0] < 0)) {
                                return readBigInteger(source, bytes, expected);
                            }

                            long number = 0;
                            for (int index = 0, i = 0; i < expected; i++, index++) {
                                number = number << 8 | bytes[index] & 255;
                            }

                            return readLong(source, number);
                        }
                        int number = 0;
                        int index = 0;
                        for (int i = 0; i < expected; i++, index++) {
                            number = number << 8 | bytes[index] & 255;
                        }

                        return readInt(source, number);
                    } else {
                        TlvReader.failInvalid();

                        return true;
                    }
                }
            }
        }
    }

    /**
     * One element in the tree being read. A node keeps a single child object that is refed for
     * every sibling, so one node object serves each nesting level for the whole parse.
     */
    public static final class TlvNode {

        private final TlvReader owner;
        private final TagHeader tag = new TagHeader();
        private final ConstructedReader body;
        private PrimitiveValue primitive = null;
        private boolean inProgress = false;
        private TlvNode child = null;
        /**
         * The parent's content stream, from which this node reads its extra tag bytes and its
         * length header.
         */
        private InputStream stream = null;

        TlvNode(TlvReader owner) {
            this.owner = owner;
            this.body = new ConstructedReader(this);
        }

        /**
         * Throws UnsupportedOperationException for primitive elements; otherwise returns true.
         */
        private final boolean checkConstructed() {
            if (tag.getConstructed() != 0x20) {
                throw new UnsupportedOperationException("Type have to be constructed for this call");
            }
            return true;
        }

        public static final IllegalArgumentException indexNotSupported(int index) {
            return new IllegalArgumentException("Index not supported in this context: " + index);
        }

        private final TlvNode ensureChild() {
            if (child == null) {
                child = new TlvNode(owner);
            }
            return child;
        }

        private static final void reportUnread(TlvNode value) {
            if (DebugLog.enabled) {
                DebugLog.log(value, "event not read: " + value.getTag().toString());
            }
        }

        /**
         * Reads and discards every remaining nested element without calling a handler. Each one is
         * fed and ended, so its own nested elements are discarded recursively through flush.
         */
        private final void readChildren() throws IOException {
            if (checkConstructed()) {
                TlvNode repeated;
                // A child left mid-element is flushed first, so the body stream sits after it.
                if (child != null && child.inProgress) {
                    child.body.flush();
                }
                boolean hasNext = true;
                repeated = null;
                do {
                    int value = body.getCurrent().read();
                    hasNext = (value >= 0);
                    if (hasNext) {
                        if (repeated == null) {
                            repeated = ensureChild().withStream(body.getCurrent());
                        }
                        repeated.feed(value);
                        repeated.endTag();
                    }
                } while (hasNext);
            }
        }

        /**
         * Closes children deepest first, then this node's body readers.
         */
        final void closeChain() throws IOException {
            if (child != null) {
                child.closeChain();
                child = null;
            }
            body.close();
        }

        public final TagHeader getTag() {
            return this.tag;
        }

        /**
         * Only for primitive elements; the value object is created once and reused.
         */
        public final PrimitiveValue getPrimitive() {
            if (this.tag.getConstructed() != 0) {
                throw new UnsupportedOperationException("Type have to be primitive for this call");
            }
            if (this.primitive == null) {
                this.primitive = new PrimitiveValue(this);
            }
            return this.primitive;
        }

        final TlvNode withStream(InputStream source) {
            this.stream = source;
            return this;
        }

        /**
         * Calls clear on a ClearableHandler first and finish on a FinishingHandler last. Each byte
         * read from the body starts a new sibling. endTag after the handler skips anything the
         * handler left unread.
         */
        public final void readAll(EventHandler handler) throws IOException {
            if (handler instanceof ClearableHandler) {
                ((ClearableHandler) handler).clear();
            }
            if (checkConstructed()) {
                TlvNode repeated = null;
                boolean hasNext = true;
                int index = 0;
                do {
                    int value = body.getCurrent().read();
                    hasNext = (value >= 0);
                    if (hasNext) {
                        if (repeated == null) {
                            repeated = ensureChild().withStream(body.getCurrent());
                        }
                        repeated.feed(value);
                        // Once index reaches Integer.MAX_VALUE it is no longer incremented, so it
                        // cannot wrap to a negative value.
                        if (index == Integer.MAX_VALUE) {
                            if (!handler.handle(repeated, index)) {
                                reportUnread(repeated);
                            }
                        } else {
                            if (!handler.handle(repeated, index)) {
                                reportUnread(repeated);
                            }
                            index++;
                        }
                        repeated.endTag();
                    }
                } while (hasNext);
            }
            if (handler instanceof FinishingHandler) {
                ((FinishingHandler) handler).finish();
            }
        }

        /**
         * value is the first identifier byte, already read by the parent. The rest of the tag and
         * the length header come from stream, after which body.getCurrent() gives this element's
         * contents.
         */
        final void feed(int value) throws IOException {
            this.inProgress = true;
            tag.parse((byte) value, stream);
            body.readHeader(stream);
        }

        /**
         * Only used for the root: the reset tag marks it constructed, and the whole stream becomes
         * its indefinite body.
         */
        final void startTag() throws IOException {
            this.inProgress = true;
            tag.reset();
            body.readInto(stream);
        }

        /**
         * Flush runs before inProgress clears; if it throws, the node stays marked in progress.
         */
        final void endTag() throws IOException {
            body.flush();
            this.inProgress = false;
        }
    }

    /**
     * Adds the node-aware rules to ValueReader: the indefinite length needs a constructed tag, and
     * draining first discards nested elements.
     */
    private static final class ConstructedReader extends ValueReader {

        private final TlvNode owner;

        ConstructedReader(TlvNode owner) {
            super(owner.owner.bufferPool);
            this.owner = owner;
        }

        @Override
        final boolean readWrapped(InputStream source) throws IOException {
            TagHeader header = owner.getTag();
            if (header.getConstructed() == 0) {
                TlvReader.failInvalid();
            }
            return super.readWrapped(source);
        }

        @Override
        final void drain() throws IOException {
            owner.readChildren();
            super.drain();
        }

        /**
         * Goes through the overridden readWrapped, so the tag must already be constructed, as
         * startTag's reset ensures.
         */
        final void readInto(InputStream source) throws IOException {
            this.readWrapped(source);
        }
    }
}
