package app.hash.model;

import android.util.Base64;

import app.hash.model.digest.PrimaryDigest;
import app.hash.model.digest.SecondaryDigest;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * HMAC (RFC 2104) with the primary digest as inner and the secondary digest as outer hash. The
 * message is what update and updateWith added, in order; encode keys it and gives the first
 * length bytes of the result as unpadded URL-safe Base64.
 */
public final class Hmac {
	private static final int BLOCK_SIZE = 64;

	private final PrimaryDigest inner;
	private final SecondaryDigest outer;
	private final ByteArrayOutputStream message = new ByteArrayOutputStream();
	private int length = 0;

	public Hmac(PrimaryDigest inner, SecondaryDigest outer) {
		this.inner = inner;
		this.outer = outer;
	}

	/** Starts anew: no message, full-length result. */
	public final Hmac configure() {
		message.reset();
		length = 0;
		return this;
	}

	/** Result length in bytes; 0 keeps the whole hash. */
	public final Hmac setLength(int length) {
		this.length = length;
		return this;
	}

	/** Appends data to the message; with reset the message written before is dropped first. */
	public final Hmac update(byte[] data, boolean reset) {
		if (reset)
			message.reset();
		message.write(data, 0, data.length);
		return this;
	}

	/** Appends data after what update added; with reset the message starts with data. */
	public final Hmac updateWith(byte[] data, boolean reset) {
		return update(data, reset);
	}

	public final String encode(byte[] key) {
		MessageDigest innerHash = inner.create();
		MessageDigest outerHash = outer.create();
		byte[] block = key.length > BLOCK_SIZE ? innerHash.digest(key) : key;
		byte[] ipad = new byte[BLOCK_SIZE];
		byte[] opad = new byte[BLOCK_SIZE];
		for (int i = 0; i < BLOCK_SIZE; i++) {
			byte k = i < block.length ? block[i] : 0;
			ipad[i] = (byte) (k ^ 0x36);
			opad[i] = (byte) (k ^ 0x5c);
		}
		innerHash.update(ipad);
		innerHash.update(message.toByteArray());
		outerHash.update(opad);
		byte[] mac = outerHash.digest(innerHash.digest());
		if (length > 0 && length < mac.length)
			mac = Arrays.copyOf(mac, length);
		return Base64.encodeToString(mac, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
	}
}
