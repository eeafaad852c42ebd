/*
 * Builds a QR API request page for member codes. Encrypted codes are decrypted and stored as Score
 * entries, and the body lists them only when there is at least one. The constructor sets the app
 * id, but the request type stays unset until asMember is called.
 */
package app.qr.page;

import app.core.StringUtils;
import app.data.model.ResourceContext.ContextHolder;
import app.data.model.XmlReaderFactory;
import app.briterex.api.list.QrCodeList;
import app.briterex.settings.AppSettings;
import app.quiz.element.Score;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class QrMemberPage extends QrPageBase {

	private final QrCodeList items = new QrCodeList();

	public QrMemberPage(ContextHolder threadCtx) {
		super(threadCtx);
		getAppInfo().setAppId(AppSettings.getInstance(threadCtx).getAppId());
	}

	@Override
	protected final boolean readSubclassField(XmlReaderFactory reader) {
		return items.parseCodes(reader);
	}

	@Override
	protected final void writeSubclassBody(Document doc, Node node) {
		super.writeSubclassBody(doc, node);
		if (items.hasCodes()) {
			items.writeTo(doc, node);
		}
	}

	public final QrMemberPage addTextItem(ContextHolder threadCtx, String encryptedQrCode) {
		// Empty input is skipped silently, and so are codes that decrypt to an empty string.
		if (StringUtils.isNotEmpty(encryptedQrCode)) {
			String plainQrCode = decrypt(threadCtx, encryptedQrCode);
			if (StringUtils.isNotEmpty(plainQrCode)) {
				items.addCode(new Score(plainQrCode));
			}
		}
		return this;
	}

	public final QrMemberPage asMember(ContextHolder threadCtx) {
		tag = AppSettings.getInstance(threadCtx).getCryptConfig().getRootWithAccount();
		// Replaces the user's roles with the single role Qr-Member.
		getUser().setRolesArray(new String[]{"Qr-Member"});
		return this;
	}

	@Override
	protected final void onClearSubclass() {
		items.clear();
	}
}
