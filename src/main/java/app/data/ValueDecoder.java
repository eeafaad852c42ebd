package app.data;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads one value of known length from a source stream: it ends after that many bytes. The
 * length is an int, a long or a BigInteger, as the length field gave it.
 */
public abstract class ValueDecoder extends InputStream {
	protected InputStream source;
	private final boolean dispose;

	ValueDecoder(InputStream source, boolean dispose) {
		this.source = source;
		this.dispose = dispose;
	}

	/** How many of at most max bytes are left of the value. */
	protected abstract int available(int max);

	protected abstract void consumed(int count);

	@Override
	public final int read() throws IOException {
		if (available(1) == 0)
			return -1;
		int value = source.read();
		if (value >= 0)
			consumed(1);
		return value;
	}

	@Override
	public final int read(byte[] buffer, int offset, int length) throws IOException {
		if (length == 0)
			return 0;
		int count = available(length);
		if (count == 0)
			return -1;
		int read = source.read(buffer, offset, count);
		if (read > 0)
			consumed(read);
		return read;
	}

	/**
	 * Skips what is left of the value, reading it through the given buffer, so the source stands
	 * at the next element.
	 */
	public final void setBytes(byte[] buffer) throws IOException {
		byte[] chunk = (buffer == null || buffer.length == 0) ? new byte[256] : buffer;
		while (read(chunk, 0, chunk.length) > 0) {
		}
	}

	/** Closes the source only when this decoder owns it. */
	@Override
	public final void close() throws IOException {
		if (dispose && source != null)
			source.close();
	}

	/** A value whose length fits an int. */
	public static final class ByteDecoder extends ValueDecoder {
		private int remaining;

		public ByteDecoder(InputStream source, boolean dispose, int length) {
			super(source, dispose);
			this.remaining = length;
		}

		public final void reset(InputStream source, int length) {
			this.source = source;
			this.remaining = length;
		}

		@Override
		protected final int available(int max) {
			return Math.min(max, remaining);
		}

		@Override
		protected final void consumed(int count) {
			remaining -= count;
		}
	}

	/** A value whose length fits a long. */
	public static final class LongDecoder extends ValueDecoder {
		private long remaining;

		public LongDecoder(InputStream source, boolean dispose, long length) {
			super(source, dispose);
			this.remaining = length;
		}

		public final void reset(InputStream source, long length) {
			this.source = source;
			this.remaining = length;
		}

		@Override
		protected final int available(int max) {
			return (int) Math.min(max, remaining);
		}

		@Override
		protected final void consumed(int count) {
			remaining -= count;
		}
	}

	/** A value whose length needs a BigInteger. */
	public static final class BigIntegerDecoder extends ValueDecoder {
		private BigInteger remaining;

		public BigIntegerDecoder(InputStream source, boolean dispose, BigInteger length) {
			super(source, dispose);
			this.remaining = length;
		}

		public final void reset(InputStream source, BigInteger length) {
			this.source = source;
			this.remaining = length;
		}

		@Override
		protected final int available(int max) {
			return remaining.compareTo(BigInteger.valueOf(max)) >= 0 ? max : remaining.intValue();
		}

		@Override
		protected final void consumed(int count) {
			remaining = remaining.subtract(BigInteger.valueOf(count));
		}
	}
}
