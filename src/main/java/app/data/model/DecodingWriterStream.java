/*
 * Adapts a byte OutputStream onto a character Writer by decoding incoming bytes with a
 * CharsetDecoder. Bytes collect in a fixed byte buffer and are decoded into a char buffer. Every
 * decode result goes to flushChars, which writes the decoded chars to the writer and throws on any
 * result other than underflow. Bytes of an incomplete multi-byte sequence stay in the byte buffer
 * between writes. flushBuffer, reached from close, decodes them as end of input, flushes the
 * decoder and then resets it.
 */
package app.data.model;

import java.io.IOException;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class DecodingWriterStream extends FlushingWriterStream {
	private final ByteBuffer byteBuffer;
	private final CharBuffer charBuffer;
	private final CharsetDecoder decoder;
	private byte[] buffer = null;

	public DecodingWriterStream(Writer stream, int mode, Charset charset) {
		this(stream, mode, charset, 1024);// 1KB buffer
	}

	public DecodingWriterStream(Writer stream, int mode, Charset charset, int bufferSize) {
		this(stream, mode, charset.newDecoder(), bufferSize);
	}

	public DecodingWriterStream(Writer stream, int mode, CharsetDecoder decoder, int bufferSize) {
		super(stream, mode);
		this.decoder = decoder;
		// allocate buffers
		byteBuffer = ByteBuffer.allocate(Math.max(bufferSize, (int) Math.ceil(decoder.maxCharsPerByte())));
		charBuffer = CharBuffer.allocate((int) Math.ceil(byteBuffer.capacity() * Math.max(1, decoder.maxCharsPerByte())));
	}

	private final void flushChars(CoderResult result) {
		try {
			((Buffer) charBuffer).flip();
			// Underflow means the input was used up or ends in a partial sequence. Overflow,
			// malformed and unmappable results are thrown by throwException before anything is
			// written.
			if (!result.isUnderflow()) {
				// overflow or malformed input
				result.throwException();
			}
			writer.write(charBuffer.array(), charBuffer.position(), charBuffer.remaining());
			// clear
			((Buffer) charBuffer).clear();
		} catch (IOException e) {
			// sneakyThrow rethrows the checked IOException unchanged without declaring it; the
			// outer throw only satisfies the compiler.
			throw sneakyThrow(e);
		}
	}

	/* CALLS */
	@Override
	protected void flushBuffer() {
		((Buffer) byteBuffer).flip();
		try {
			// endOfInput true makes trailing bytes of an unfinished sequence a malformed result
			// instead of leaving them buffered.
			flushChars(decoder.decode(byteBuffer, charBuffer, true));
			flushChars(decoder.flush(charBuffer));
			super.flushBuffer();
		} finally {
			((Buffer) byteBuffer).clear();
			// Reset and clear run in finally, so the stream starts from an empty state even when
			// decoding threw.
			decoder.reset();
		}
	}

	/* OUTPUTSTREAM */
	@Override
	public final void write(int oneByte) throws IOException {
		// The one-byte array is created on first use and reused for later single-byte writes.
		if (buffer == null) {
			buffer = new byte[1];
		}
		buffer[0] = (byte) oneByte;
		write(buffer, 0, 1);
	}

	@Override
	public void write(byte[] buf, int start, int len) throws IOException {
		while (len > 0) {
			// Copies only as many bytes as fit, so a large array is handled in chunks of the
			// buffer's free space.
			int i = Math.min(len, byteBuffer.remaining());
			len -= i;
			byteBuffer.put(buf, start, i);
			// decode bytes to chars
			((Buffer) byteBuffer).flip();
			start += i;
			CoderResult c = null;
			// decode until the char buffer no longer overflows
			while (c == null || c.isOverflow()) {
				// endOfInput false keeps a partial sequence, such as the first byte of a two-byte
				// char, for the next write.
				c = decoder.decode(byteBuffer, charBuffer, false);
				byteBuffer.compact();
				flushChars(c);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
