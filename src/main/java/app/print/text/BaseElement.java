package app.print.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import app.main.tools.print.text.CellStyle;
import d.a.d.p.style.BorderStyle;
import d.a.d.p.style.TextAlign;
import d.a.d.p.style.VerticalAlign;

/**
 * An element of a document: its style, bounds, padding, background and border. Layout places it
 * at an offset within the width its parent gives it; draw paints it on a render source.
 */
public abstract class BaseElement {

	// *** properties ***
	/**
	 * Null until the element gets a style of its own; layout then gives it its parent's style.
	 */
	protected CellStyle style = null;
	protected VerticalAlign verticalAlign = VerticalAlign.vaDefault;
	protected TextAlign textAlign = TextAlign.taDefault;
	protected final RectF bounds = new RectF(0, 0, 0, 0);
	/**
	 * Fill colour drawn behind the element; 0 draws none.
	 */
	protected int background = 0;
	protected BorderStyle borderStyle = BorderStyle.btNone;
	protected int borderWidth = 1;
	/**
	 * Space kept on each side of the content.
	 */
	protected float margin = 2;
	/**
	 * The block this element was added to, whose style it starts from.
	 */
	protected BaseElement parent = null;

	// *** construction ***
	protected BaseElement() {
	}

	protected BaseElement(BaseElement source) {
		this();
		if (source != null) {
			style = (source.style != null) ? new CellStyle(source.style) : null;
			verticalAlign = source.verticalAlign;
			textAlign = source.textAlign;
			bounds.set(source.bounds);
			background = source.background;
			borderStyle = source.borderStyle;
			borderWidth = source.borderWidth;
			margin = source.margin;
		}
	}

	// *** helper functions ***
	protected static final int defaultFlags() {
		return Paint.ANTI_ALIAS_FLAG;
	}

	/**
	 * Underline and strike-through of the style as paint flags.
	 */
	protected final int getPaintFlags() {
		return (style != null) ? style.getPaintFlags() : 0;
	}

	/**
	 * Width taken from the text width by the padding on both sides.
	 */
	protected final float getPadding() {
		return 2 * margin;
	}

	protected final void adjustWidth(float width) {
		bounds.right = bounds.left + Math.max(0, width);
	}

	protected final boolean canDraw(RenderSource renderer, Thread thread) {
		return (renderer != null) && ((thread == null) || !thread.isInterrupted());
	}

	// *** methods ***
	public final RectF getBounds() {
		return bounds;
	}

	/**
	 * The element's own style, created from the parent's style the first time it is asked for.
	 */
	public CellStyle getStyle() {
		if (style == null)
			style = new CellStyle((parent != null) ? parent.getStyle() : null);
		return style;
	}

	public final void setBorder(int width, BorderStyle borderStyle) {
		this.borderWidth = width;
		this.borderStyle = borderStyle;
	}

	/**
	 * Sides the border is drawn on, at the width set before.
	 */
	public final void setBorderStyle(BorderStyle borderStyle) {
		this.borderStyle = borderStyle;
	}

	/**
	 * Space kept on each side of the content.
	 */
	public final void setPadding(float padding) {
		this.margin = padding;
	}

	/**
	 * Horizontal alignment of the text; elements of a block without an alignment of their own
	 * take the block's.
	 */
	public final void setAlign(TextAlign align) {
		this.textAlign = align;
	}

	/**
	 * Before layout: an element without a style of its own uses its parent's.
	 */
	protected final void inheritStyle() {
		if (style == null)
			style = (parent != null) ? parent.getStyle() : new CellStyle(null);
	}

	protected abstract BaseElement copy();

	protected boolean canGrow() {
		return false;
	}

	/**
	 * Places the element at offset, inside the margin, as wide as the parent width or the style's
	 * width if that is smaller, and with no height yet; elements that can grow add their content.
	 */
	protected void layout(float parentWidth, float parentHeight, PointF offset, DrawState state, boolean growSelf,
			boolean growParent, Point section, String sectionName, Thread thread, int zoom, boolean exportPDF) {
		float width = parentWidth;
		if ((style != null) && (style.getWidth() > 0))
			width = Math.min(width, style.getWidth());
		bounds.set(offset.x + margin, offset.y + margin, offset.x + width - margin, offset.y + margin);
	}

	/**
	 * Height the element takes in its parent, margins included.
	 */
	protected final float getOuterHeight() {
		return bounds.height() + getPadding();
	}

	protected void drawBackground(RenderSource renderer, DrawState state) {
		if ((background != 0) && (renderer != null) && ((state == null) || state.isVisible(bounds)))
			renderer.drawRect(bounds, background, true, 0);
	}

	/**
	 * Draws the border sides named by the border style around the bounds.
	 */
	protected void draw(Context context, RenderSource renderer, DrawState state, Thread thread) {
		if (canDraw(renderer, thread) && (borderWidth > 0) && ((state == null) || state.isVisible(bounds))) {
			RectF rect = new RectF(bounds.left - margin, bounds.top - margin, bounds.right + margin, bounds.bottom + margin);
			switch (borderStyle) {
				case btAll: renderer.drawRect(rect, 0xFF000000, false, borderWidth); break;
				case btLeft: renderer.drawLine(rect.left, rect.top, rect.left, rect.bottom, borderWidth); break;
				case btTop: renderer.drawLine(rect.left, rect.top, rect.right, rect.top, borderWidth); break;
				case btRight: renderer.drawLine(rect.right, rect.top, rect.right, rect.bottom, borderWidth); break;
				case btBottom: renderer.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, borderWidth); break;
				default: break;
			}
		}
	}

	// *** container support ***
	/**
	 * Lets a block in another package lay out one of its elements, as one cell or row.
	 */
	protected static final void layoutElement(BaseElement element, BaseElement parent, float width, float height, PointF offset, DrawState state, Thread thread) {
		element.parent = parent;
		element.inheritStyle();
		if ((parent != null) && (element.textAlign == TextAlign.taDefault))
			element.textAlign = parent.textAlign;
		element.layout(width, height, offset, state, true, true, null, null, thread, 100, true);
	}

	/**
	 * Lets a block in another package copy one of its elements.
	 */
	protected static final BaseElement copyOf(BaseElement element) {
		return element.copy();
	}

	protected static final float outerHeightOf(BaseElement element) {
		return element.getOuterHeight();
	}

	/**
	 * Lets a block in another package draw one of its elements: background first, then content.
	 */
	protected static final void drawElement(BaseElement element, Context context, RenderSource renderer, DrawState state, Thread thread) {
		element.drawBackground(renderer, state);
		element.draw(context, renderer, state, thread);
	}

	protected static final void attach(BaseElement element, BaseElement parent) {
		element.parent = parent;
	}

}
