/*
 * Immutable pair of an integer link type and a URL, fixed at construction.
 */
package app.qr.model;

public final class PageLink {

	private final String url;
	private final int type;

	public PageLink(int type, String url) {
		this.type = type;
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}

	public final int getType() {
		return type;
	}
}
