package app.hash.model;

import app.data.model.crypto.cipher.CipherMode;
import app.data.model.crypto.cipher.KeySize;
import app.data.model.crypto.cipher.PaddingMode;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Settings of the AES cipher (block mode, key size, padding, IV use, Base64 text) and the
 * encrypting and decrypting done with them. Keys and IVs are given as Base64 text. With zero
 * padding the data is filled with zero bytes to whole blocks, and trailing zero bytes are dropped
 * after decrypting. Failed decrypts give null.
 */
public final class CipherBuilder {
	private static final int BLOCK_SIZE = 16;

	private CipherMode mode = CipherMode.cmCBC;
	private KeySize keySize = KeySize.ks256;
	private PaddingMode padding = PaddingMode.pmPKCS7;
	private boolean iv = true;
	private boolean base64 = true;
	private boolean urlSafe = false;
	private String streamKey;
	private String streamIv;

	public CipherBuilder() {
	}

	public final CipherBuilder mode(CipherMode mode) {
		this.mode = mode;
		return this;
	}

	public final CipherBuilder keySize(KeySize keySize) {
		this.keySize = keySize;
		return this;
	}

	public final CipherBuilder padding(PaddingMode padding) {
		this.padding = padding;
		return this;
	}

	public final CipherBuilder useIv(boolean iv) {
		this.iv = iv;
		return this;
	}

	public final CipherBuilder useBase64(boolean base64) {
		this.base64 = base64;
		return this;
	}

	public final CipherBuilder useUrlSafe(boolean urlSafe) {
		this.urlSafe = urlSafe;
		return this;
	}

	/**
	 * Key used by wrap.
	 */
	public final CipherBuilder setKey(String key) {
		this.streamKey = key;
		return this;
	}

	/**
	 * IV used by wrap.
	 */
	public final CipherBuilder setIv(String iv) {
		this.streamIv = iv;
		return this;
	}

	/**
	 * Encrypts the UTF-8 bytes of the text; the result is Base64 text when Base64 is on. Null in,
	 * null out.
	 */
	public final String encrypt(String text, String key, String iv) {
		if (text == null) {
			return null;
		}
		byte[] out = encrypt(text.getBytes(StandardCharsets.UTF_8), key, iv);
		return out == null ? null : new String(out, base64 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
	}

	/**
	 * Decrypts text made by encrypt. Null when the input is null or does not decrypt.
	 */
	public final String decrypt(String text, String key, String iv) {
		if (text == null) {
			return null;
		}
		byte[] out = decrypt(text.getBytes(base64 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1), key, iv);
		return out == null ? null : new String(out, StandardCharsets.UTF_8);
	}

	public final byte[] encrypt(byte[] data, String key, String iv) {
		if (data == null) {
			return null;
		}
		try {
			if (padding == PaddingMode.pmZeros) {
				int len = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
				data = Arrays.copyOf(data, Math.max(len, BLOCK_SIZE));
			}
			byte[] out = newCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
			return base64 ? encoder().encode(out) : out;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	public final byte[] decrypt(byte[] data, String key, String iv) {
		if (data == null) {
			return null;
		}
		try {
			byte[] raw = base64 ? decoder().decode(data) : data;
			byte[] out = newCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(raw);
			if (padding == PaddingMode.pmZeros) {
				int len = out.length;
				while (len > 0 && out[len - 1] == 0) {
					len--;
				}
				out = Arrays.copyOf(out, len);
			}
			return out;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Only Cipher.DECRYPT_MODE: the returned stream reads the Base64 text of the source (when
	 * Base64 is on) and gives the decrypted bytes, with the key and IV set by setKey and setIv.
	 */
	public final InputStream wrap(InputStream source, int cipherMode) throws IOException {
		if (cipherMode != Cipher.DECRYPT_MODE) {
			throw new IOException("Only decrypting streams are supported");
		}
		try {
			InputStream in = base64 ? decoder().wrap(source) : source;
			in = new CipherInputStream(in, newCipher(Cipher.DECRYPT_MODE, streamKey, streamIv));
			return padding == PaddingMode.pmZeros ? new ZeroStrippingStream(in) : in;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	private final Cipher newCipher(int cipherMode, String key, String ivText) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/" + mode.getName() + "/" + padding.getName());
		SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(decodeMaterial(key), keySize.getBytes()), "AES");
		if (iv) {
			cipher.init(cipherMode, keySpec, new IvParameterSpec(Arrays.copyOf(decodeMaterial(ivText), BLOCK_SIZE)));
		} else {
			cipher.init(cipherMode, keySpec);
		}
		return cipher;
	}

	private static byte[] decodeMaterial(String text) {
		return text == null ? new byte[0] : Base64.getMimeDecoder().decode(text);
	}

	private final Base64.Encoder encoder() {
		return urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder();
	}

	private final Base64.Decoder decoder() {
		return urlSafe ? Base64.getUrlDecoder() : Base64.getMimeDecoder();
	}

	/**
	 * Holds zero bytes back until a non-zero byte follows; zero bytes at the end are dropped.
	 */
	private static final class ZeroStrippingStream extends FilterInputStream {
		private int zeros = 0;
		private int next = -2;

		ZeroStrippingStream(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			if (zeros > 0 && next != -2) {
				zeros--;
				return 0;
			}
			if (next >= 0) {
				int b = next;
				next = -2;
				return b;
			}
			int b = in.read();
			while (b == 0) {
				zeros++;
				b = in.read();
			}
			if (b < 0) {
				zeros = 0;
				return -1;
			}
			if (zeros > 0) {
				next = b;
				zeros--;
				return 0;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int count = 0;
			while (count < len) {
				int c = read();
				if (c < 0) {
					return count == 0 ? -1 : count;
				}
				b[off + count++] = (byte) c;
				if (next == -2 && zeros == 0 && in.available() <= 0) {
					break;
				}
			}
			return count;
		}

		@Override
		public boolean markSupported() {
			return false;
		}
	}
}
