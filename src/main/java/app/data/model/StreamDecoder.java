package app.data.model;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a gzip response body. The gzip header is read on the first read, so making the stream
 * does no I/O.
 */
public final class StreamDecoder {
	private StreamDecoder() {
	}

	public static FilterInputStream decode(final InputStream raw) {
		return new FilterInputStream(raw) {
			private boolean opened = false;

			private void open() throws IOException {
				if (!opened) {
					opened = true;
					in = new GZIPInputStream(raw);
				}
			}

			@Override
			public int read() throws IOException {
				open();
				return in.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				open();
				return in.read(b, off, len);
			}

			@Override
			public long skip(long n) throws IOException {
				open();
				return in.skip(n);
			}

			@Override
			public int available() throws IOException {
				return opened ? in.available() : 0;
			}

			@Override
			public boolean markSupported() {
				return false;
			}
		};
	}
}
