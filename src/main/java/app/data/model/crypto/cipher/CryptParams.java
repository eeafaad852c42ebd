package app.data.model.crypto.cipher;

import android.content.Context;

import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.hash.model.CipherBuilder;

/**
 * Key and IV of one cipher use, as Base64 text. Each is given twice: a fixed value and a part from
 * the configuration; a non-empty part is the one used, otherwise the fixed value. The cipher
 * settings passed to encrypt and decrypt decide the algorithm; mode, key size and padding given
 * here are those the key was made for.
 */
public final class CryptParams {
	private final CipherMode mode;
	private final KeySize keySize;
	private final PaddingMode padding;
	private final String key;
	private final String iv;

	public CryptParams(CipherMode mode, KeySize keySize, PaddingMode padding, String key, String iv,
			String keyPart, String ivPart) {
		this.mode = mode;
		this.keySize = keySize;
		this.padding = padding;
		this.key = StringUtils.isNotEmpty(keyPart) ? keyPart : key;
		this.iv = StringUtils.isNotEmpty(ivPart) ? ivPart : iv;
	}

	public final String keyFor(Context context) {
		return key;
	}

	public final String ivFor(Context context) {
		return iv;
	}

	public final String encrypt(Context context, CipherBuilder cipher, String text) {
		return cipher.encrypt(text, keyFor(context), ivFor(context));
	}

	public final String decrypt(Context context, CipherBuilder cipher, String text) {
		return cipher.decrypt(text, keyFor(context), ivFor(context));
	}

	public final String encrypt(ResourceContext context, CipherBuilder cipher, String text) {
		return encrypt(context.getContext(), cipher, text);
	}

	public final String decrypt(ResourceContext context, CipherBuilder cipher, String text) {
		return decrypt(context.getContext(), cipher, text);
	}

	public final String encrypt(ResourceContext.ContextHolder holder, CipherBuilder cipher, String text) {
		return encrypt(holder.getThreadSafeContext(), cipher, text);
	}

	public final String decrypt(ResourceContext.ContextHolder holder, CipherBuilder cipher, String text) {
		return decrypt(holder.getThreadSafeContext(), cipher, text);
	}
}
