package app.data.model;

import android.util.Base64;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;

/**
 * OutputStream that writes the bytes it is given as Base64 text to a Writer. The bytes are
 * collected and encoded, with the android.util.Base64 flags given, when the stream is closed.
 */
public final class BufferedWriterStream extends FlushingWriterStream {
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private final int base64Flags;

	public BufferedWriterStream(Writer writer, int mode, int base64Flags) {
		super(writer, mode);
		this.base64Flags = base64Flags;
	}

	@Override
	public final void write(int oneByte) {
		pending.write(oneByte);
	}

	@Override
	public final void write(byte[] buf, int start, int len) {
		pending.write(buf, start, len);
	}

	/** Writes the collected bytes as Base64 and flushes as the mode says. */
	@Override
	protected final void flushBuffer() {
		if (pending.size() > 0) {
			try {
				writer.write(Base64.encodeToString(pending.toByteArray(), base64Flags));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			pending.reset();
		}
		flush();
	}
}
