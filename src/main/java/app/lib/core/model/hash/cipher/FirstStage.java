package app.lib.core.model.hash.cipher;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stage of the push config's cipher chain. Its algorithm is not part of this build, so it
 * decodes nothing: each call fails with StageUnavailableException (as IOException for streams).
 */
public final class FirstStage implements ByteCipher {

	private FirstStage() {
	}

	public static final ByteCipher create() {
		return new FirstStage();
	}

	@Override
	public final InputStream decrypt(InputStream data) throws IOException {
		throw new IOException(new StageUnavailableException("FirstStage"));
	}

	@Override
	public final byte[] decryptSecret(byte[] data) {
		throw new StageUnavailableException("FirstStage");
	}
}
