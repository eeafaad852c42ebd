package app.download.form;

import app.core.StringUtils;
import app.data.model.EncodingWriter;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.download.UrlUtil;
import app.download.hooks.request.PostBody;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Form POST body (application/x-www-form-urlencoded): the fields in the order they were added, each
 * value encoded with the space encoding and charset given (by default spaces as '+' and UTF-8).
 * Null values are left out.
 */
public final class FormBody implements PostBody {

	/**
	 * Writes a field value itself, already encoded, to the raw body writer.
	 */
	public interface ValueWriter {
		void writeTo(ResourceContext context, EncodingWriter writer) throws IOException;
	}

	/**
	 * A field value that is an XML document, built when the body is written.
	 */
	public static abstract class DocumentPart {
		protected abstract Document buildDocument(ResourceContext context);
	}

	private final UrlUtil.SpaceEncoding spaceEncoding;
	private final String encoding;
	private final List<String> keys = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();

	public FormBody() {
		this(UrlUtil.SpaceEncoding.SPACE_AS_PLUS);
	}

	public FormBody(UrlUtil.SpaceEncoding spaceEncoding) {
		this(spaceEncoding, StringUtils.ENCODING);
	}

	public FormBody(UrlUtil.SpaceEncoding spaceEncoding, String encoding) {
		this.spaceEncoding = spaceEncoding;
		this.encoding = encoding;
	}

	private final FormBody put(String key, Object value) {
		if (value != null) {
			keys.add(key);
			values.add(value);
		}
		return this;
	}

	public final FormBody add(String key, String value) {
		return put(key, value);
	}

	public final FormBody add(String key, DocumentPart value) {
		return put(key, value);
	}

	public final FormBody addNumber(String key, Integer value) {
		return put(key, value == null ? null : value.toString());
	}

	public final FormBody addList(String key, ValueWriter value) {
		return put(key, value);
	}

	@Override
	public final String getContentType(ResourceContext context) {
		return "application/x-www-form-urlencoded; charset=" + encoding;
	}

	@Override
	public final void writeTo(ResourceContext context, OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, encoding);
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				writer.write('&');
			}
			writer.write(spaceEncoding.encodeWith(keys.get(i), encoding));
			writer.write('=');
			Object value = values.get(i);
			if (value instanceof ValueWriter) {
				RawWriter raw = new RawWriter(writer);
				((ValueWriter) value).writeTo(context, raw);
				raw.flush();
			} else {
				String text = value instanceof DocumentPart
						? XmlUtil.toXml(((DocumentPart) value).buildDocument(context), false)
						: (String) value;
				writer.write(spaceEncoding.encodeWith(text, encoding));
			}
		}
		writer.flush();
	}

	/**
	 * Passes text through unchanged; a ValueWriter encodes its parts itself.
	 */
	private static final class RawWriter extends EncodingWriter {
		RawWriter(Writer out) {
			super(out, out);
		}

		@Override
		public void write(char[] buf, int off, int len) throws IOException {
			out.write(buf, off, len);
		}

		@Override
		public void flush() throws IOException {
			out.flush();
		}

		@Override
		public void close() throws IOException {
			flush();
		}
	}
}
