package app.data.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A byte buffer that is reset and filled again, keeping its array between uses.
 */
public final class ReusableBuffer extends ByteArrayOutputStream {

	public ReusableBuffer(int size) {
		super(size);
	}

	/** Grows the array so it holds at least capacity bytes. */
	public final synchronized void ensureCapacity(int capacity) {
		if (capacity > buf.length) buf = Arrays.copyOf(buf, Math.max(capacity, buf.length * 2));
	}

	/** The backing array; its first size() bytes are the content. */
	public final synchronized byte[] getBuffer() {
		return buf;
	}

	/** Appends everything the stream gives, then closes it when close is set. */
	public final void copyFrom(InputStream stream, boolean close) throws IOException {
		try {
			byte[] chunk = new byte[4096];
			for (int n; (n = stream.read(chunk)) > 0; ) write(chunk, 0, n);
		} finally {
			if (close) stream.close();
		}
	}

	/** Appends up to count bytes from the stream; returns how many were read before its end. */
	public final int readUpTo(InputStream stream, int count) throws IOException {
		ensureCapacity(size() + count);
		int read = 0;
		while (read < count) {
			int n = stream.read(buf, this.count, count - read);
			if (n < 0) break;
			this.count += n;
			read += n;
		}
		return read;
	}
}
