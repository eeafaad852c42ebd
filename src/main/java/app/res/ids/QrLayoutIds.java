/*
 * Constant layout identifiers for the QR header, item and footer views.
 */
package app.res.ids;

public final class QrLayoutIds {
	public static final int footerLayout = 2131493055;
	public static final int headerLayout = 2131493056;
	public static final int itemLayout = 2131493057;
}
