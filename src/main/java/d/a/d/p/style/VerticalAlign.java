/*
 * Vertical alignment; TextBlock centres for vaCenter, aligns to the bottom for vaBottom and
 * otherwise starts at the top.
 */
package d.a.d.p.style;

public enum VerticalAlign {
	vaDefault,
	vaTop,
	vaBottom,
	vaCenter
}
