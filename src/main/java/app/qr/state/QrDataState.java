/*
 * Response that holds a list of QR codes. The list is filled either field by field through
 * readField or in one step by onParseBody, which first clears earlier entries. getItems returns
 * only the list's detection code, a single Widget.
 */
package app.qr.state;

import api.crypto.request.ApiResponse;
import app.data.model.ResourceContext;
import app.data.model.XmlReaderFactory;
import app.briterex.api.list.QrCodeList;
import app.quiz.element.Widget;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class QrDataState extends ApiResponse {
	private final QrCodeList entries = new QrCodeList();

	@Override
	protected final boolean readField(XmlReaderFactory reader) {
		return entries.parseCodes(reader);
	}

	@Override
	protected final void writeBody(Document doc, Node usr) {
		entries.writeTo(doc, usr);
	}

	public final Widget getItems() {
		return entries.getDetectionCode();
	}

	@Override
	protected final void resetSubclass() {
		entries.clear();
	}

	@Override
	protected final void onParseBody(ResourceContext rc, Node node) {
		entries.clear();
		entries.loadFromXml(node);
	}
}
