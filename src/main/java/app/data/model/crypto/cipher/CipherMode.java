package app.data.model.crypto.cipher;

/**
 * Block mode of the symmetric cipher; its name is the mode part of the javax.crypto
 * transformation.
 */
public enum CipherMode {
	cmCBC("CBC");

	private final String name;

	CipherMode(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}
}
