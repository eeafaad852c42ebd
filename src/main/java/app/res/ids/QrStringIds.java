/*
 * Constant string identifiers for a QR title and message.
 */
package app.res.ids;

public final class QrStringIds {
	public static final int messageRes = 2131886089;
	public static final int titleRes = 2131886100;
}
