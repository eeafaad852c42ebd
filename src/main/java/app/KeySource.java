package app;

/**
 * Key and IV parts of the login store's ciphers. None is set, so the fixed key and IV given next
 * to them in LoginSession are the ones used.
 */
public final class KeySource {
	public static final String credentialsKeyPart = null;
	public static final String credentialsIvPart = null;
	public static final String sessionKeyPart = null;
	public static final String sessionIvPart = null;

	private KeySource() {
	}
}
