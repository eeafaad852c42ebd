/*
 * Font style choices; TextBlock.setBold switches between fsBold and fsNormal.
 */
package d.a.d.p.style;

public enum FontStyle {
	fsBold,
	fsItalic,
	fsNormal,
	fsStrikeThru,
	fsUnderline
}
