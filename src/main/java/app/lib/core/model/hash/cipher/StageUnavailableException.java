package app.lib.core.model.hash.cipher;

/**
 * Thrown by a push cipher stage whose algorithm this build does not hold: the push config's
 * encoded values stay encoded.
 */
public final class StageUnavailableException extends UnsupportedOperationException {
	private static final long serialVersionUID = 1L;

	StageUnavailableException(String stage) {
		super(stage + ": cipher stage not available, encoded data is not decoded");
	}
}
