package app.lib.core.model.hash;

import app.lib.core.model.hash.cipher.ByteCipher;

import java.io.IOException;
import java.io.InputStream;

/**
 * Two ciphers one after the other: the data goes through the first, then through the second.
 */
public final class ChainedCipher implements ByteCipher {
	private final ByteCipher first;
	private final ByteCipher second;

	public ChainedCipher(ByteCipher first, ByteCipher second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final InputStream decrypt(InputStream data) throws IOException {
		return second.decrypt(first.decrypt(data));
	}

	@Override
	public final byte[] decryptSecret(byte[] data) {
		return second.decryptSecret(first.decryptSecret(data));
	}
}
