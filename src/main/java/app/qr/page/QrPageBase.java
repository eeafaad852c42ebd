/*
 * Base for QR API request pages. It passes the API name qr, version 1.0, a key and IV from a
 * shared cipher engine, and the configured app name to UserApiResponse. Subclasses set tag, which
 * getType reports as the request type, and call super.writeSubclassBody before writing their own
 * items. The same engine also serves the static encrypt and decrypt helpers.
 */
package app.qr.page;

import api.crypto.request.ApiResponse;
import api.crypto.request.UserApiResponse;
import app.data.model.ResourceContext.ContextHolder;
import app.data.model.crypto.cipher.CryptParams;
import app.data.model.crypto.cipher.CipherMode;
import app.data.model.crypto.cipher.KeySize;
import app.data.model.crypto.cipher.PaddingMode;
import app.briterex.settings.AppSettings;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class QrPageBase extends UserApiResponse {

	private static CryptParams cipherEngine;
	protected String tag;

	QrPageBase(ContextHolder threadCtx) {
		super(threadCtx.getThreadSafeContext().getContext(), "qr", "1.0",
				getCipherEngine(threadCtx).keyFor(threadCtx.getThreadSafeContext().getContext()),
				getCipherEngine(threadCtx).ivFor(threadCtx.getThreadSafeContext().getContext()),
				AppSettings.getInstance(threadCtx).getApiAppName());
	}

	@Override
	protected final String getType() {
		return tag;
	}

	/**
	 * Item and list pages use the generate-QR URL setting as their request type.
	 */
	static final String getAppTag(ContextHolder threadCtx) {
		return AppSettings.getInstance(threadCtx).getGenerateQrUrl();
	}

	@Override
	protected void writeSubclassBody(Document doc, Node node) {
	}

	static final String decrypt(ContextHolder threadCtx, String base64) {
		return getCipherEngine(threadCtx).decrypt(threadCtx, ApiResponse.DEFAULT_FACTORY, base64);
	}

	public static final String encrypt(ContextHolder threadCtx, String plainText) {
		return getCipherEngine(threadCtx).encrypt(threadCtx, ApiResponse.DEFAULT_FACTORY, plainText);
	}

	// Lazily creates the shared CBC cipher engine.
	private static final CryptParams getCipherEngine(ContextHolder threadCtx) {
		// The engine is created once from the settings seen on the first call, so later changes to
		// the key or vector settings are not picked up.
		if (cipherEngine == null) {
			AppSettings.CryptConfig settings = AppSettings.getInstance(threadCtx).getCryptConfig();
			cipherEngine = new CryptParams(CipherMode.cmCBC, KeySize.ks256, PaddingMode.pmPKCS7,
					"SECRET_PLACEHOLDER_1", "SECRET_PLACEHOLDER_2",
					settings.getCryptKey(), settings.getCryptVector());
		}
		return cipherEngine;
	}
}
