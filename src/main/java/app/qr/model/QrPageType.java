/*
 * Page kinds that decide whether a QrPageItem is enabled and navigable.
 */
package app.qr.model;

public enum QrPageType {
	pstUnknown,
	pstButtonQr,
	pstFaq,
	pstFaqLink,
	pstPdf,
	pstMovie,
	pstHeadline,
	pstSubPage,
	pstLinkedNormal,
	pstUnlinkedNormal;
}
