package api.crypto.request;

import app.data.model.crypto.cipher.CipherMode;
import app.data.model.crypto.cipher.KeySize;
import app.data.model.crypto.cipher.PaddingMode;
import app.hash.model.CipherBuilder;

/**
 * Cipher of the API envelope: AES-256-CBC with zero padding and Base64 text; key and IV are the
 * request's app id and api key.
 */
final class ApiCipher {
	static final CipherBuilder ENCRYPTOR = new CipherBuilder().mode(CipherMode.cmCBC).keySize(KeySize.ks256)
			.padding(PaddingMode.pmZeros).useIv(true).useBase64(true);

	private ApiCipher() {
	}
}
