/*
 * Adapts a BufferWriter to OutputStream. Every write goes straight to the writer, and single bytes
 * pass through one reused one-byte array.
 */
package d.a.d.m.stream;

import java.io.OutputStream;

public final class BufferOutputStream extends OutputStream {

	private final BufferWriter sink;

	private byte[] buffer = null;

	public BufferOutputStream(BufferWriter sink) {
		this.sink = sink;
	}

	@Override
	public final void write(int val) {
		if (buffer == null) {
			buffer = new byte[1];
		}
		buffer[0] = (byte) val;
		write(buffer, 0, 1);
	}

	@Override
	public final void write(byte[] buffer, int offset, int count) {
		sink.writeBytes(buffer, offset, count);
	}
}
