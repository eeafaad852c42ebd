package app.data.model;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * An EncodingWriter whose subclasses write their output straight to out. Text written as a
 * String reaches write(char[], int, int). The mode decides what flush and close do to out: below
 * 2 flush flushes it, below 1 close also closes it.
 */
public abstract class BufferedFilterWriter extends EncodingWriter {
	private final int mode;

	/** Writes to downstream through a buffer of bufSize chars (none for 0); flush and close reach it. */
	protected BufferedFilterWriter(Writer downstream, int bufSize) {
		super(downstream, bufSize > 0 ? new BufferedWriter(downstream, bufSize) : downstream);
		this.mode = 0;
	}

	/** Writes to writer unbuffered, synchronizing on mutex. */
	protected BufferedFilterWriter(Object mutex, Writer writer, int mode) {
		super(mutex, writer);
		this.mode = mode;
	}

	/** Writes chars from start up to end to out and returns end. */
	protected static final int writeChars(Writer out, char[] chars, int start, int end) throws IOException {
		if (end > start) out.write(chars, start, end - start);
		return end;
	}

	@Override
	public void write(char[] chars, int offset, int length) throws IOException {
		out.write(chars, offset, length);
	}

	@Override
	public void flush() throws IOException {
		if (out != null && mode < 2) out.flush();
	}

	@Override
	public void close() throws IOException {
		if (out == null) return;
		if (mode < 1) out.close();
		else if (mode < 2) out.flush();
	}
}
