package app.data.model.crypto.cipher;

/**
 * AES key length; a key given in other length is cut or filled with zero bytes to it.
 */
public enum KeySize {
	ks256(32);

	private final int bytes;

	KeySize(int bytes) {
		this.bytes = bytes;
	}

	public final int getBytes() {
		return bytes;
	}
}
