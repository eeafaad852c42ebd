package app.lib.core.model.hash.cipher;

import java.io.IOException;
import java.io.InputStream;

/**
 * A cipher keyed by encoded key material and a key text from the config. Both are kept encoded
 * as given; the data goes through the wrapped cipher.
 */
public final class CipherWrapper implements ByteCipher {
	private final ByteCipher cipher;
	private final String material;
	private final int materialMode;
	private final String key;
	private final boolean keyEncoded;
	private final int keyMode;

	private CipherWrapper(ByteCipher cipher, String material, int materialMode, String key, boolean keyEncoded, int keyMode) {
		this.cipher = cipher;
		this.material = material;
		this.materialMode = materialMode;
		this.key = key;
		this.keyEncoded = keyEncoded;
		this.keyMode = keyMode;
	}

	public static final ByteCipher wrap(ByteCipher cipher, String material, int materialMode, String key, boolean keyEncoded, int keyMode) {
		return new CipherWrapper(cipher, material, materialMode, key, keyEncoded, keyMode);
	}

	@Override
	public final InputStream decrypt(InputStream data) throws IOException {
		return cipher.decrypt(data);
	}

	@Override
	public final byte[] decryptSecret(byte[] data) {
		return cipher.decryptSecret(data);
	}

	@Override
	public final String toString() {
		return "CipherWrapper[" + material.length() + "/" + materialMode + ", key " + (key == null ? 0 : key.length()) + "/" + keyEncoded + "/" + keyMode + "]";
	}
}
