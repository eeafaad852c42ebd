package app.data.model;

import java.io.IOException;
import java.io.Writer;

/**
 * A Writer that encodes what it is given and writes the result to another Writer, out.
 */
public abstract class EncodingWriter extends Writer {
	/** Writes a value of type T as text. */
	public interface Encoder<T> {
		void encode(Writer out, T value) throws IOException;
	}

	protected Writer out;

	protected EncodingWriter(Object lock, Writer out) {
		super(lock);
		this.out = out;
	}
}
