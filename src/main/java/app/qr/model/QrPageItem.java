package app.qr.model;

import app.core.EnumUtil;
import app.client.common.core.ItemBase;
import app.core.StringUtils;
import app.core.storage.StorageLocation;
import app.data.model.FileUtils;

public abstract class QrPageItem extends ItemBase<Object> {

	protected final QrPageType pageType;

	private final String url;

	public abstract String getFolder();

	public abstract StorageLocation getStyle();

	public abstract String getFileName();

	/**
	 * The page type decides the enabled state: unknown, button, FAQ, movie, headline and unlinked
	 * items are disabled. location, folder and archiveName go to storage.
	 */
	QrPageItem(String title, String subtitle, String archiveName, QrPageType pageType, String url, String folder, StorageLocation location, Object entity) {
		setTitle(title);
		setSubtitle(subtitle);
		setStorage(location, folder, archiveName);
		setEnabled(!EnumUtil.isOneOf(pageType, QrPageType.pstUnknown, QrPageType.pstButtonQr, QrPageType.pstFaq, QrPageType.pstMovie, QrPageType.pstHeadline, QrPageType.pstUnlinkedNormal));
		setData(entity);
		this.pageType = pageType;
		this.url = url;
	}

	public final boolean isMovie() {
		// Detected either by the URL extension or by the page type.
		return FileUtils.hasExtension(url, "mp4") || (pageType == QrPageType.pstMovie);
	}

	public final boolean isPdf() {
		return FileUtils.hasExtension(url, "pdf") || (pageType == QrPageType.pstPdf);
	}

	public final boolean isSubPage() {
		return (pageType != null) && (pageType == QrPageType.pstSubPage);
	}

	public final QrPageType getPageType() {
		return pageType;
	}

	// Appends the mobile flag to web page URLs; local assets, PDFs and movies stay unchanged.
	public final String getUrlWithMobile() {
		// The flag is joined with "&", so "page?id=5" becomes "page?id=5&mobil=1", or with "?" when
		// the URL has no query string, so "page" becomes "page?mobil=1". A URL that
		// already has the flag is left as is.
		return isPdf() || isMovie() || StringUtils.isEmpty(url) || url.contains("file:///android_asset/") || url.contains("android.resource://") || StringUtils.contains(url, "&mobil=1") ? url : (url + (url.contains("?") ? "&" : "?") + "mobil=1");
	}

	public final boolean isNavigable() {
		// A null type counts as navigable, and so do unknown, FAQ and movie items, even though
		// they are disabled.
		return (pageType != QrPageType.pstButtonQr) && (pageType != QrPageType.pstHeadline) && (pageType != QrPageType.pstUnlinkedNormal);
	}
}
