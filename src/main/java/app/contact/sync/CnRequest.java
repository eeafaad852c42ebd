/*
 * Submits a code as a small XML document and hands the parsed reply to PdfSource. The constructor
 * wires the error listener, targets the path resolved with index 2 of the wifi cache
 * configuration's REST API, and posts the XML unencrypted as form field "xml". When the download
 * parses, onDocumentParsed first initializes PdfSource and then tells the optional callback
 * whether a document arrived.
 */
package app.contact.sync;

import android.content.Context;

import app.config.AppConfig;
import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.device.PdfSource;
import app.download.LoadErrorListener;
import app.download.ResultCallback;
import app.download.XmlDownload;
import app.download.form.FormBody;
import app.hash.model.XmlHashWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class CnRequest extends XmlDownload<Object> {
	private final ResultCallback listener;

	CnRequest(ResourceContext resourceContext, LoadErrorListener<Object> errorListener, ResultCallback listener, String code) {
		super(resourceContext.getContext());
		this.setErrorListener(errorListener);
		this.setUrl(AppConfig.wifiCacheFor(resourceContext).getRestApi().resolveSecondaryPath(2));
		this.setPostBody(new FormBody().add("xml", buildXml(resourceContext.getContext(), code)));
		this.listener = listener;
	}

	/**
	 * Example: " AO1 " is trimmed to "AO1" and stored as "A01" under "v" of the "cn" node, with
	 * "t" fixed at 1.
	 */
	private static final String buildXml(Context context, String code) {
		// the letter O is sent as the digit zero
		String value = StringUtils.replace(StringUtils.trim(code), "O", "0");
		XmlHashWriter writer = XmlUtils.XmlRequestBuilder.forContext(context);
		Node node = writer.findNode(writer.getNode(), "cn");
		writer.setString(node, "v", value);
		writer.setInt(node, "t", 1);
		return XmlUtil.toXml(writer.getDocument(), false);
	}

	@Override
	protected final void onDocumentParsed(Document document) {
		PdfSource.initialize(this.getHelper(), document);
		// The listener may be null. PdfSource is initialized even when document is null, and the
		// callback then receives false.
		if (listener != null) {
			listener.onResult(this, document != null);
		}
	}
}
