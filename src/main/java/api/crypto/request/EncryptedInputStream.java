/*
 * Reads a source as plain bytes until startEncrypting is called, then feeds the following base64
 * characters through Base64DecodingInputStream into the stream cipher.wrap builds in decrypt mode.
 * When that block ends, the byte that stopped it and anything read after it are returned, and then
 * the source is read plainly again. The state field drives this: 0 plain, 1 decrypting, 2 draining
 * held-back bytes, 3 plain again. closeEncryptor moves from decrypting to draining, and
 * markFinished moves from draining to plain. Timed subclasses, chosen when DebugLog is enabled,
 * log the total time spent in reads.
 */
package api.crypto.request;

import app.data.model.DebugLog;
import app.hash.model.CipherBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.crypto.Cipher;

class EncryptedInputStream extends InputStream
{
	// <editor-fold defaultstate="collapsed" desc="Static inner types">
	/**
	 * Passes base64 characters of the source through (leading whitespace skipped) and stops at the first
	 * non-base64 byte, which is kept together with anything read after it.
	 */
	private static class Base64DecodingInputStream extends InputStream
	{
		/**
		 * Space, newline, carriage return and tab; these are skipped only before the first
		 * character.
		 */
		private static final int[] WHITESPACE = new int[] { 0x20, 0x0A, 0x0D, 0x09 };
		// <editor-fold defaultstate="collapsed" desc="Fields">
		private final InputStream source;
		/**
		 * Set when the source ends or a non-base64 byte is seen; after that both reads return -1
		 * and only the held-back bytes remain.
		 */
		private boolean eof;
		private boolean started;
		/**
		 * Holds bytes from the first non-base64 byte onward; they are handed out through
		 * readBuffered and readBufferedByte.
		 */
		private byte[] pending;
		private int pendingPos;
		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="Constructor">
		private Base64DecodingInputStream(InputStream source)
		{
			super();
			this.pending = null;
			this.pendingPos = 0;
			this.eof = false;
			this.started = false;
			this.source = source;
		}
		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="Helper methods">
		private final int bufferInvalidByte(int code)
		{
			// A non-base64 code is stored as a one-byte pending buffer and reported as -1, so the
			// cipher stream sees end of data. A source end (-1) counts as valid here, so it passes
			// through without setting eof.
			int result = code;
			if ((!isBase64Code(code)))
			{
				result = -1;
				pending = new byte[1];
				pending[0] = (byte) code;
				eof = true;
			}
			return result;
		}

		private static final boolean isWhitespace(int c)
		{
			if (c >= 0)
			{
				boolean running = true;
				for (int i = 0; running && i < WHITESPACE.length; i++)
				{
					if ((c == WHITESPACE[i]))
					{
						running = false;
					}
				}
				return !running;
			}
			return false;
		}

		/**
		 * True for '+', '/', '=', A-Z, a-z and 0-9.
		 */
		private static final boolean isBase64Byte(byte c)
		{
			return ((c == 0x2B) || (c == 0x2F) || (c == 0x3D) || ((c >= 0x41) && (c <= 0x5A)) || ((c >= 0x61) && (c <= 0x7A)) || ((c >= 0x30) && (c <= 0x39)));
		}

		private static final boolean isBase64Code(int c)
		{
			// end of stream counts as valid here
			return ((c < 0) || (c == 0x2B) || (c == 0x2F) || (c == 0x3D) || ((c >= 0x41) && (c <= 0x5A)) || ((c >= 0x61) && (c <= 0x7A)) || ((c >= 0x30) && (c <= 0x39)));
		}

		/**
		 * Returns -1 when nothing was ever held back, and 0 once pending is fully consumed or
		 * length is 0; the outer read treats any result that is not positive as the end of state
		 * 2.
		 */
		private final int readBuffered(byte[] buffer, int offset, int length)
		{
			if (pending != null)
			{
				length = Math.min(length, (pending.length - pendingPos));
				if (length < 0)
				{
					return -1;
				}
				if (length == 0)
				{
					return 0;
				}
				System.arraycopy(pending, pendingPos, buffer, offset, length);
				pendingPos += length;
				return length;
			}
			return -1;
		}

		private final int readBufferedByte()
		{
			if ((pending != null) && (pendingPos < pending.length))
			{
				// The mask keeps a byte such as 0xFF from being returned as -1.
				return (0xFF & (int) pending[pendingPos++]);
			}
			return -1;
		}

		/**
		 * Keeps reading until length bytes are filled or the source returns 0 or -1, and returns
		 * the count, which is 0 if the source had nothing.
		 */
		private final int readFully(byte[] b, int offset, int length)
				throws IOException
		{
			int nRead = 0;
			int start = offset;
			int len = length;
			int r = 0;
			do
			{
				r = source.read(b, start, len);
				if (r > 0)
				{
					nRead += r;
					start += r;
					len -= r;
				}
			}
			while (r > 0 && len > 0);
			return nRead;
		}
		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="InputStream implementation">
		@Override
		public final int available()
				throws IOException
		{
			return source.available();
		}

		/**
		 * Closing does nothing, so closing this layer leaves the shared source open for the outer
		 * stream.
		 */
		@Override
		public final void close()
		{
			// no-op
		}

		@Override
		public final synchronized void mark(int readlimit)
		{
			source.mark(readlimit);
		}

		@Override
		public final boolean markSupported()
		{
			return source.markSupported();
		}

		@Override
		public int read()
				throws IOException
		{
			// Once eof is set, held-back bytes are reached only through the buffered methods.
			if (eof)
			{
				return -1;
			}
			int c;
			if (!started)
			{
				do
				{
					c = source.read();
				}
				while (isWhitespace(c));
				started = true;
			}
			else
			{
				c = source.read();
			}
			return bufferInvalidByte(c);
		}

		@Override
		public int read(byte[] b, int offset, int length)
				throws IOException
		{
			if (eof)
			{
				return -1;
			}
			if (length == 0)
			{
				return 0;
			}
			// A whole block is read ahead, so bytes past the base64 run may be taken from the
			// source; the scan below keeps them in pending.
			int result = 0;
			// read first portion (skip whitespace)
			if (!started)
			{
				int c;
				do
				{
					c = source.read();
				}
				while (isWhitespace(c));
				started = true;

				if (c < 0)
				{
					// no input at all
					result = 0;
				}
				else
				{
					// initial (ascii) value
					b[offset] = (byte) c;

					// read the rest
					result = 1 + readFully(b, offset + 1, (length - 1));
				}
			}
			// read the rest
			else
			{
				result = readFully(b, offset, length);
			}

			// An empty read marks the end and reports -1.
			if (result == 0)
			{
				// end of data
				eof = true;
				result = -1;
			}
			else
			{
				// For example, reading the 6 bytes "QUJD<x" stops the scan at pos 4, returns 4,
				// and keeps "<x" in pending while eof makes the next read return -1.
				boolean running = true;
				int pos = 0;
				while (running && pos < result)
				{
					byte c = b[offset + pos];
					if (!isBase64Byte(c))
					{
						running = false;
					}
					else
					{
						pos++;
					}
				}
				if (pos < result)
				{
					eof = true;
					// found a non-base64 byte, keep it and the rest for later
					pending = new byte[result - pos];
					System.arraycopy(b, offset + pos, pending, 0, pending.length);
					pendingPos = 0;
				}
				result = pos;
			}
			return result;
		}

		@Override
		public final synchronized void reset()
				throws IOException
		{
			source.reset();
		}
		// </editor-fold>
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Static inner types">
	static final class TimedEncryptedInputStream extends EncryptedInputStream
	{
		/**
		 * Guards against timing twice when a super read calls back into an overridden read, for
		 * example when InputStream.read(byte[], int, int) calls read() for each byte.
		 */
		private boolean reading;
		private long durationMillis;

		private TimedEncryptedInputStream(InputStream source, CipherBuilder cipher, String key, String iv)
		{
			super(source, cipher, key, iv);
			this.reading = false;
			this.durationMillis = 0L;
		}

		@Override
		public final int read()
				throws IOException
		{
			int result;
			if (reading)
			{
				result = super.read();
			}
			else
			{
				reading = true;
				Date date = new Date();
				result = super.read();
				long dif = new Date().getTime() - date.getTime();
				durationMillis += dif;
				DebugLog.log(this, "Total read Duration: " + durationMillis);
				reading = false;
			}
			return result;
		}

		@Override
		public final int read(byte[] b, int off, int len)
				throws IOException
		{
			int result;
			if (reading)
			{
				result = super.read(b, off, len);
			}
			else
			{
				reading = true;
				Date date = new Date();
				result = super.read(b, off, len);
				long dif = new Date().getTime() - date.getTime();
				durationMillis += dif;
				DebugLog.log(this, "Total read Duration: " + durationMillis + ", b: " + b.length + ", off: " + off + ", len: " + len + ", read: " + result);
				reading = false;
			}
			return result;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Static methods">
	static final EncryptedInputStream create(InputStream source, CipherBuilder cipher, String key, String iv)
	{
		EncryptedInputStream result;
		if (DebugLog.enabled)
		{
			result = new TimedEncryptedInputStream(source, cipher, key, iv);
		}
		else
		{
			result = new EncryptedInputStream(source, cipher, key, iv);
		}
		return result;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Static inner types">
	private static final class TimedBase64InputStream extends Base64DecodingInputStream
	{
		private boolean reading;
		private long durationMillis;

		private TimedBase64InputStream(InputStream source)
		{
			super(source);
			this.reading = false;
			this.durationMillis = 0L;
		}

		@Override
		public final int read()
				throws IOException
		{
			int rc;
			if (reading)
			{
				rc = super.read();
			}
			else
			{
				reading = true;
				Date date = new Date();
				rc = super.read();
				long dif = new Date().getTime() - date.getTime();
				durationMillis += dif;
				DebugLog.log(this, "Total read Duration: " + durationMillis);
				reading = false;
			}
			return rc;
		}

		@Override
		public final int read(byte[] b, int off, int len)
				throws IOException
		{
			int rc;
			if (reading)
			{
				rc = super.read(b, off, len);
			}
			else
			{
				reading = true;
				Date date = new Date();
				rc = super.read(b, off, len);
				long dif = new Date().getTime() - date.getTime();
				durationMillis += dif;
				DebugLog.log(this, "Total read Duration: " + durationMillis + ", b: " + b.length + ", off: " + off + ", len: " + len + ", read: " + rc);
				reading = false;
			}
			return rc;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Fields">
	private final InputStream source;
	private final CipherBuilder cipher;

	/**
	 * Sits between the source and encryptedStream; it is kept after closeEncryptor so state 2 can
	 * drain its pending bytes, and markFinished clears it.
	 */
	private Base64DecodingInputStream encryptor;
	// 0: plain source, 1: decrypting, 2: returning the bytes after the encoded block, 3: plain source again
	private int state;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Constructor">
	private EncryptedInputStream(InputStream source, CipherBuilder cipher, String key, String iv)
	{
		super();
		this.state = 0;
		this.encryptor = null;
		this.encryptedStream = null;
		this.source = source;
		this.cipher = cipher;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Modifying methods">

	private InputStream encryptedStream;

	private final void markFinished()
	{
		if (DebugLog.enabled)
		{
			DebugLog.log(this, "setEncryptionModeFinished()");
		}
		encryptor = null;
		state = 3;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="InputStream implementation">
	@Override
	public final int available()
			throws IOException
	{
		// In state 0 this reports 0; otherwise it reports the raw source's count, not a count of
		// decrypted bytes.
		int result;
		if (state == 0)
		{
			result = 0;
		}
		else
		{
			result = source.available();
		}
		return result;
	}

	@Override
	public final void close()
			throws IOException
	{
		// The cipher layers are closed before the source; the base64 layer's close does nothing to
		// the source.
		if (DebugLog.enabled)
		{
			DebugLog.log(this, "close()");
		}
		closeEncryptor();
		encryptor = null;
		source.close();
	}

	final void closeEncryptor()
			throws IOException
	{
		// Acts only in states 0 and 1, and moves to state 2 so the held-back bytes are returned
		// next.
		if (state < 2)
		{
			if (DebugLog.enabled)
			{
				DebugLog.log(this, "closeInEncryptMode()");
			}
			if (encryptedStream != null)
			{
				encryptedStream.close();
			}

			if (encryptor != null)
			{
				encryptor.close();
			}

			encryptedStream = null;
			state = 2;
		}
	}

	final void startEncrypting()
			throws IOException
	{
		boolean logging = DebugLog.enabled;
		if (logging)
		{
			DebugLog.log(this, "setEncryptingMode()");
		}

		// Any earlier pair is closed before being replaced.
		if (encryptor != null)
		{
			encryptor.close();
		}

		if (encryptedStream != null)
		{
			encryptedStream.close();
		}

		if (logging)
		{
			encryptor = new TimedBase64InputStream(source);
		}
		else
		{
			encryptor = new Base64DecodingInputStream(source);
		}
		encryptedStream = cipher.wrap(encryptor, Cipher.DECRYPT_MODE);
		state = 1;
	}

	@Override
	public final synchronized void mark(int readlimit)
	{
		source.mark(readlimit);
	}

	@Override
	public final boolean markSupported()
	{
		// Reports no mark support even though mark and reset are passed down.
		return false;
	}

	@Override
	public int read()
			throws IOException
	{
		int result;
		switch (state)
		{
			case 0:
				// before decrypting, read the source directly
				result = source.read();
				break;
			case 1:
				// in base64-decoding mode
				result = encryptedStream.read();
				// When the decrypted data ends, the state moves to 2 and the read is retried, so
				// the caller gets the next held-back byte instead of -1.
				if (result < 0)
				{
					closeEncryptor();
					result = read();
				}
				break;
			case 2:
				// return the bytes that followed the encoded block
				result = encryptor.readBufferedByte();
				if (result < 0)
				{
					markFinished();
					result = read();
				}
				break;
			case 3:
				// after the encoded block, read the source directly
				result = source.read();
				break;
			default:
				result = source.read();
				break;
		}
		return result;
	}

	@Override
	public int read(byte[] b, int off, int len)
			throws IOException
	{
		int result;
		if (state != 0)
		{
			switch (state)
			{
				case 1:
					// in base64-decoding mode
					result = encryptedStream.read(b, off, len);
					// On a short read, -1 closes the cipher layers and retries in state 2;
					// otherwise the rest is filled by a recursive read, and Math.max keeps a -1
					// from lowering the count. For example, with len 10, 6 decrypted bytes and
					// then the end, read(b, off+6, 4) switches to state 2 and fills up to 4
					// held-back bytes.
					if (result != len)
					{
						if (result < 0)
						{
							closeEncryptor();
							result = read(b, off, len);
						}
						else
						{
							int delta = Math.max(read(b, off + result, len - result), 0);
							result += delta;
						}
					}
					break;
				case 2:
					// return the bytes that followed the encoded block
					result = encryptor.readBuffered(b, off, len);
					// A positive short read is topped up recursively; 0 or -1 ends draining and
					// continues with the plain source.
					if (result != len)
					{
						if (result > 0)
						{
							result += Math.max(read(b, off + result, len - result), 0);
						}
						else
						{
							markFinished();
							result = read(b, off, len);
						}
					}
					break;
				case 3:
					// after the encoded block, read the source directly
					result = source.read(b, off, len);
					break;
				default:
					result = super.read(b, off, len);
					break;
			}
		}
		else
		{
			// Each call in state 0 reads at most one byte, through InputStream's own block read,
			// so no more than one source byte is taken before the state can change.
			len = Math.min(len, 1);
			result = super.read(b, off, len);
		}
		return result;
	}

	@Override
	public final synchronized void reset()
			throws IOException
	{
		// Each layer that exists is reset before the source.
		if (encryptedStream != null)
		{
			encryptedStream.reset();
		}

		if (encryptor != null)
		{
			encryptor.reset();
		}
		source.reset();
	}
	// </editor-fold>
}
