package app.data.model.crypto.cipher;

/**
 * Padding of the last block: PKCS7 (javax.crypto "PKCS5Padding", the same for 16-byte blocks), or
 * zero bytes that are stripped again after decrypting.
 */
public enum PaddingMode {
	pmPKCS7("PKCS5Padding"),
	pmZeros("NoPadding");

	private final String name;

	PaddingMode(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}
}
