package app.base.lib.common.net.callback.handler;

import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.download.hooks.request.PostBody;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * POST body of an API call: the request document the callback builds (with its encrypted part),
 * written as UTF-8 XML, indented or not.
 */
public final class ApiErrorHandler implements PostBody {

	public interface Callback {
		Document encryptRequest(ResourceContext context);
	}

	private final Callback callback;
	private final boolean indent;

	public ApiErrorHandler(Callback callback, boolean indent) {
		this.callback = callback;
		this.indent = indent;
	}

	@Override
	public final String getContentType(ResourceContext context) {
		return "text/xml; charset=utf-8";
	}

	@Override
	public final void writeTo(ResourceContext context, OutputStream out) throws IOException {
		Document doc = callback.encryptRequest(context);
		if (doc == null || !XmlUtil.writeDocument(doc, out, indent, false)) {
			throw new IOException("The request document could not be written");
		}
	}
}
