package api.crypto.request;

import app.data.model.crypto.cipher.CipherMode;
import app.data.model.crypto.cipher.KeySize;
import app.data.model.crypto.cipher.PaddingMode;
import app.hash.model.CipherBuilder;

/**
 * Request of the API envelope run as a loader, and the cipher settings the envelope's values are
 * encrypted with: AES-256-CBC, PKCS7 padding, with IV, as Base64 text.
 */
public class ReaderConstants<Req extends UserApiResponse, Resp extends ApiResponse> {
	static final CipherBuilder DEFAULT_FACTORY = new CipherBuilder().mode(CipherMode.cmCBC).keySize(KeySize.ks256)
			.padding(PaddingMode.pmPKCS7).useIv(true).useBase64(true);
}
