/*
 * Response carrying a user survey and a list of QR codes, read either field by field or from a
 * whole XML node. After either kind of read, the unlock code value (or null when it is absent) and
 * the survey are handed to BriteRexLogin and persisted. The survey sits under an element named by
 * key, usr by default, and both parcel and XML writes put the survey before the codes.
 */
package app.qr.state;

import android.os.Parcel;

import api.crypto.request.ApiResponse;
import app.data.model.ResourceContext;
import app.data.model.XmlNodeWriter;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.briterex.api.BriteRexLogin;
import app.briterex.api.list.QrCodeList;
import app.quiz.element.Resolution;
import app.quiz.element.Survey;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class QrUserState extends ApiResponse {

	private Survey userInfo = null;
	private final QrCodeList entries = new QrCodeList();
	private final String key;

	public QrUserState() {
		this("usr");
	}

	public QrUserState(String key) {
		this.key = key;
	}

	@Override
	protected final void onParseBody(ResourceContext rc, Node record) {
		// A missing survey element clears any earlier survey rather than keeping it.
		Node surveyNode = XmlUtil.getChild(record, key);
		if (surveyNode != null) {
			userInfo = new Survey();
			userInfo.loadFromXml(surveyNode);
		} else {
			userInfo = null;
		}
		entries.clear();
		entries.loadFromXml(record);
		Resolution resolution = entries.getUnlockCode();
		BriteRexLogin.getInstance(rc.getContext()).withUserCode(resolution == null ? null : resolution.getValue()).setUser(userInfo).persist(rc.getContext());
	}

	@Override
	public final boolean readField(XmlReaderFactory reader) {
		// With a null key, no element is treated as the survey, so every element goes to the code
		// list.
		if ((key != null) && reader.isNodeNamed(key)) {
			userInfo = new Survey();
			reader.parse(userInfo);
			return true;
		}
		return entries.parseCodes(reader);
	}

	@Override
	public final void onReadFinished(ResourceContext rc) {
		super.onReadFinished(rc);
		Resolution resolution = entries.getUnlockCode();
		BriteRexLogin.getInstance(rc.getContext()).withUserCode(resolution == null ? null : resolution.getValue()).setUser(userInfo).persist(rc.getContext());
	}

	@Override
	public final void readFromParcel(Parcel src) {
		// Read order must mirror writeToParcel2: base fields, then survey, then codes.
		super.readFromParcel(src);
		userInfo = Survey.fromParcel(src);
		entries.readFromParcel(src);
	}

	@Override
	protected final void resetSubclass() {
		userInfo = null;
		entries.clear();
	}

	@Override
	protected final void writeBody(Document doc, Node usr) {
		// The survey, if any, goes under its key below the given node.
		XmlNodeWriter.writeChild(doc, usr, key, userInfo);
		if (entries != null) {
			entries.writeTo(doc, usr);
		}
	}

	@Override
	public final void writeToParcel2(Parcel dest) {
		super.writeToParcel2(dest);
		Survey.writeSingle(dest, userInfo);
		entries.writeToParcel2(dest);
	}
}
