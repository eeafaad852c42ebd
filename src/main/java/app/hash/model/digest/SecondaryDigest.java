package app.hash.model.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The outer hash function of the token HMAC (SHA-256).
 */
public final class SecondaryDigest {
	private static final SecondaryDigest instance = new SecondaryDigest();

	private SecondaryDigest() {
	}

	public static final SecondaryDigest instance() {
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
