/*
 * Border placement choices: none, all, single sides or inner lines.
 */
package d.a.d.p.style;

public enum BorderStyle {
	btNone,
	btAll,
	btLeft,
	btTop,
	btRight,
	btBottom,
	btInner,
	btInnerHorizontal,
	btInnerVertical;
	
}
