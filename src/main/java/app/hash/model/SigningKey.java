package app.hash.model;

import app.io.tlv.TlvReader;

import d.a.d.m.stream.BufferWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * A private key that signs a finished hash.
 */
public abstract class SigningKey {

	/** Writes the signature of the hash's result (hash.getBuffer()) to out. */
	public abstract void sign(BufferWriter hash, OutputStream out) throws IOException;

	/** Reads a key from the events of a TlvReader. */
	public interface Builder extends TlvReader.EventHandler {
		SigningKey build() throws IOException;
	}

	/**
	 * RSA private key; signs RSASSA-PKCS1-v1_5 over the SHA-256 DigestInfo of the hash (RS256).
	 */
	public static final class Impl extends SigningKey {
		/** DER prefix of a SHA-256 DigestInfo, followed by the 32 hash bytes. */
		private static final byte[] SHA256_DIGEST_INFO = new byte[] { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86,
				0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

		private final PrivateKey key;

		Impl(PrivateKey key) {
			this.key = key;
		}

		@Override
		public final void sign(BufferWriter hash, OutputStream out) throws IOException {
			byte[] digest = hash.getBuffer();
			byte[] info = new byte[SHA256_DIGEST_INFO.length + digest.length];
			System.arraycopy(SHA256_DIGEST_INFO, 0, info, 0, SHA256_DIGEST_INFO.length);
			System.arraycopy(digest, 0, info, SHA256_DIGEST_INFO.length, digest.length);
			try {
				Signature signature = Signature.getInstance("NONEwithRSA");
				signature.initSign(key);
				signature.update(info);
				out.write(signature.sign());
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}

		/**
		 * Collects the INTEGERs of a PKCS#1 RSAPrivateKey (version, n, e, d, p, q, dp, dq, qinv),
		 * also when it sits in the OCTET STRING of a PKCS#8 PrivateKeyInfo; the last nine read
		 * make the key.
		 */
		public static final class ImplBuilder implements Builder {
			private final List<BigInteger> integers = new ArrayList<>();

			public ImplBuilder() {
			}

			@Override
			public final boolean handle(TlvReader.TlvNode value, int index) throws IOException {
				TlvReader.TagHeader tag = value.getTag();
				if (tag.getConstructed() != 0) {
					value.readAll(this);
					return true;
				}
				if (tag.getTagClass() != 0)
					return false;
				switch (tag.getTagNumber()) {
					case 2: // INTEGER
						integers.add(new BigInteger(value.getPrimitive().readBytes()));
						return true;
					case 4: // OCTET STRING: the PKCS#1 key of a PKCS#8 wrapper
						TlvReader.parse(value.getPrimitive().openStream(), false, this);
						return true;
					default:
						return false;
				}
			}

			@Override
			public final SigningKey build() throws IOException {
				int count = integers.size();
				if (count < 9)
					throw new IOException("RSA key incomplete: " + count + " integers");
				List<BigInteger> k = integers.subList(count - 9, count);
				try {
					return new Impl(KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(k.get(1), k.get(2), k.get(3), k.get(4),
							k.get(5), k.get(6), k.get(7), k.get(8))));
				} catch (GeneralSecurityException e) {
					throw new IOException(e);
				}
			}
		}
	}
}
