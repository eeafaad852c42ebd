package app.download;

import java.util.Locale;

/**
 * Content types of responses as scope bits, and the scope lists loaders accept. The bits are those
 * of the download masks: XML 1, JSON 2, PDF 4, MP4 8; plain text 16, images 32; 0 for any other
 * or a missing type.
 */
public final class ResponseUtil {
	public static final int XML = 1;
	public static final int JSON = 2;
	public static final int PDF = 4;
	public static final int MP4 = 8;
	public static final int TEXT = 16;
	public static final int IMAGE = 32;

	/** XML documents, as the API envelope and the request parsers read them. */
	public static final int[] SCOPES = {XML};
	public static final int[] DEFAULT_SCOPES = SCOPES;
	/** JSON documents, also sent as plain text. */
	public static final int[] acceptedStatuses = {JSON, TEXT};
	/** Text, markup and image bodies of the string and bitmap downloads. */
	public static final int[] ACCEPTED_CODES = {TEXT, XML, JSON, IMAGE};

	private ResponseUtil() {
	}

	public static int codeOf(String contentType) {
		if (contentType == null) {
			return 0;
		}
		String type = contentType.toLowerCase(Locale.ROOT);
		int end = type.indexOf(';');
		type = (end >= 0 ? type.substring(0, end) : type).trim();
		if (type.equals("text/xml") || type.equals("application/xml") || type.endsWith("+xml")) {
			return XML;
		}
		if (type.equals("application/json") || type.equals("text/json") || type.endsWith("+json")) {
			return JSON;
		}
		if (type.equals("application/pdf")) {
			return PDF;
		}
		if (type.equals("video/mp4")) {
			return MP4;
		}
		if (type.startsWith("text/")) {
			return TEXT;
		}
		if (type.startsWith("image/")) {
			return IMAGE;
		}
		return 0;
	}
}
