package app.hash.model.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The inner hash function of the token HMAC (SHA-256).
 */
public final class PrimaryDigest {
	private static final PrimaryDigest instance = new PrimaryDigest();

	private PrimaryDigest() {
	}

	public static final PrimaryDigest instance() {
		return instance;
	}

	/** A new SHA-256 digest. */
	public final MessageDigest create() {
		try {
			return MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
