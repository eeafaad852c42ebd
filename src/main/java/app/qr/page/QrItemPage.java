/*
 * Builds a QR API request page whose body lists Widget codes made from string resources. Codes are
 * parsed from XML, written after the base body and cleared on reset. The request type comes from
 * the generate-QR URL setting.
 */
package app.qr.page;

import app.data.model.ResourceContext.ContextHolder;
import app.data.model.XmlReaderFactory;
import app.briterex.api.list.QrCodeList;
import app.briterex.api.types.QrType;
import app.quiz.element.Survey;
import app.quiz.element.Widget;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class QrItemPage extends QrPageBase {
	private final QrCodeList items = new QrCodeList();

	public QrItemPage(ContextHolder threadCtx, Survey userInfo) {
		super(threadCtx);
		tag = getAppTag(threadCtx);
		this.setUser(userInfo);
	}

	@Override
	protected final boolean readSubclassField(XmlReaderFactory factory) {
		return items.parseCodes(factory);
	}

	@Override
	protected void writeSubclassBody(Document doc, Node node) {
		super.writeSubclassBody(doc, node);
		items.writeTo(doc, node);
	}

	/**
	 * Returns this so that several items can be added in one chain.
	 */
	public final QrItemPage addStringItem(int x, int y, int scaledWidth, QrType codeType, String stringRes) {
		items.addCode(new Widget(x, y, scaledWidth, codeType, stringRes));
		return this;
	}

	@Override
	protected final void onClearSubclass() {
		items.clear();
	}
}
