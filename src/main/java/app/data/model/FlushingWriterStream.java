/*
 * Base OutputStream that owns a Writer and uses an int mode to decide whether flush and close
 * reach it: mode 0 flushes and closes the writer, mode 1 only flushes it, and mode 2 or more does
 * neither. close always calls flushBuffer first, so subclasses can push buffered data out before
 * the writer may close.
 */
package app.data.model;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public abstract class FlushingWriterStream extends OutputStream {
	protected final Writer writer;
	private final int flushMode;

	protected FlushingWriterStream(Writer stream, int mode) {
		super();
		this.writer = stream;
		this.flushMode = mode;
	}

	protected void flushBuffer() {
		flush();
	}

	@Override
	public void flush() {
		try {
			// flushMode below 2 flushes the writer, below 1 it is also closed on close()
			if (flushMode < 2) {
				this.writer.flush();
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public final void close() throws IOException {
		flushBuffer();
		if (flushMode < 1) {
			writer.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
