package app.data.model;

import d.a.d.m.stream.BufferWriter;

import java.io.ByteArrayOutputStream;

/**
 * A byte sink that keeps what is written.
 */
public abstract class Collector implements BufferWriter {

	/** A copy of every byte written so far, in order. */
	public abstract byte[] toByteArray();

	/** Keeps the bytes in memory. */
	public static final class ByteCollector extends Collector {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		@Override
		public final void writeBytes(byte[] buffer, int offset, int count) {
			bytes.write(buffer, offset, count);
		}

		@Override
		public final byte[] getBuffer() {
			return toByteArray();
		}

		@Override
		public final byte[] toByteArray() {
			return bytes.toByteArray();
		}
	}
}
