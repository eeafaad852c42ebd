package app.data.model.stream;

import d.a.d.m.asn1.ext.Describable;
import d.a.d.m.stream.BufferWriter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests that take their input as byte ranges.
 */
public final class Digests {
	private Digests() {
	}

	/**
	 * SHA-256 over every byte written; getBuffer finishes the hash once and then returns the same
	 * 32 bytes.
	 */
	public static final class Sha256Digest implements BufferWriter, Describable {
		private final MessageDigest digest;
		private byte[] result = null;

		public Sha256Digest() {
			try {
				digest = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public final void writeBytes(byte[] buffer, int offset, int count) {
			digest.update(buffer, offset, count);
		}

		@Override
		public final byte[] getBuffer() {
			if (result == null)
				result = digest.digest();
			return result;
		}

		@Override
		public final String describe() {
			return "SHA-256";
		}
	}
}
