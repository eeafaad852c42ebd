/*
 * Forwards reads, skips and available() to the wrapped stream, and closes it on close() only when
 * closeSource was set, so a caller that passes false keeps ownership of the stream.
 */
package app.data.model;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads through to another stream, which it closes on close only when it owns it.
 */
public class InputStreamWrapper extends InputStream {
	protected InputStream stream;
	private final boolean closeSource;

	public InputStreamWrapper(InputStream stream, boolean closeSource) {
		this.stream = stream;
		this.closeSource = closeSource;
	}

	@Override
	public int read() throws IOException {
		return stream.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return stream.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return stream.skip(n);
	}

	@Override
	public int available() throws IOException {
		return stream.available();
	}

	@Override
	public void close() throws IOException {
		// Nothing happens for a null stream; with closeSource set, every call reaches the wrapped
		// stream.
		if (closeSource && stream != null) stream.close();
	}
}
