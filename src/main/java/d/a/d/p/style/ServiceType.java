/*
 * Two web service kinds, wsZvplan and wsDefault, with no behaviour.
 */
package d.a.d.p.style;

public enum ServiceType {
	wsZvplan,
	wsDefault
}
