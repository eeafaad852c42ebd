package app.lib.core.model.hash.cipher;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts byte data of the push config: a stream (the key resource) or a short secret.
 */
public interface ByteCipher {

	InputStream decrypt(InputStream data) throws IOException;

	byte[] decryptSecret(byte[] data);
}
