/*
 * Posts report XML to a reporting web service as a gzip form request and gives the text of the
 * reply's root element to its PairConsumer. The form always carries the encoded XML and fixed
 * reportName, useShortcuts and isCompressed fields. The URL and the name fields depend on the
 * server type that ServerType.nextOf returns. PdfExporter treats the text it receives as the URL
 * of the finished PDF.
 */
package d.a.d.p.report;

import android.content.Context;

import app.core.StringUtils;
import app.core.storage.PairConsumer;
import app.data.model.DebugLog;
import app.data.model.XmlUtil;
import app.download.UrlUtil;
import app.download.XmlDownload;
import app.download.form.FormBody;
import app.model.ServerType;

import org.w3c.dom.Document;

public final class ReportRequest extends XmlDownload<String> {

	// *** properties ***
	private final PairConsumer<ReportRequest, String> listener;
	/**
	 * Holds the sessionGuid argument, which is sent as berichtGuidString only for atKudibi.
	 */
	private final String reportGuid;
	
	// *** construction ***
	public ReportRequest(Context context, String source, String name, String guid, PairConsumer<ReportRequest, String> listener, ServerType type, String sessionGuid) {
		// *** inherited ***
		super(context);
		// ***log ***
		if (DebugLog.enabled)
			DebugLog.log(this, "Create report");
		// *** assign report guid ***
		reportGuid = sessionGuid;
		// *** resolve server type ***
		type = ServerType.nextOf(type);
		// *** configuration ***
		setIdentifier(guid);
		FormBody body = new FormBody(UrlUtil.SpaceEncoding.SPACE_AS_P20, StringUtils.ENCODING);
		setPostBody(body);
		// *** default parameters ***
		body
                .add("xml", StringUtils.encodeValue(source))
				.add("reportName", "")
				.add("useShortcuts", "true")
				.add("isCompressed", "false");
		// atKudibi encodes the name with encodeValue and adds the report guid; every other type
		// uses encodeName and sends no guid.
		switch (type) {
			case atKudibi:
				setUrl("https://documents.example/WebServices/DocumentWebService.asmx/CreateAndUploadDocument");
				body
					.add("name", StringUtils.encodeValue(name))
					.add("berichtGuidString", StringUtils.encodeValue(reportGuid));
				break;
			default:
				setUrl("https://webservices.reporting.example/ReportingWebService.asmx/CreatePdfReport3");
				body.add("name", StringUtils.encodeName(name));
				break;
		}
		setGzipRequest(true);
		// *** assign properties ***
		this.listener = listener;
	}
	
	// *** overrides ***
	@Override
	protected final void onDocumentParsed(Document document) {
		// *** trigger listener with the file name read from the root element ***
		if (listener != null)
			listener.accept(this, XmlUtil.getText(XmlUtil.getRoot(document), null));
	}
	
}
