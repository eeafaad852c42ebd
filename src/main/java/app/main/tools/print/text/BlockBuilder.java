package app.main.tools.print.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;

import app.core.StringUtils;
import app.print.text.BaseElement;
import app.print.text.DrawState;
import app.print.text.RenderSource;
import d.a.d.p.text.ImageBlock;
import d.a.d.p.text.TextBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of the document. Its elements fill its columns row by row; the columns share the
 * block's width by their weights, and rows are spaced by the gap.
 */
public final class BlockBuilder extends BaseElement {

	// *** properties ***
	private final List<BaseElement> elements = new ArrayList<>();
	private final float[] weights;
	private float gap = 0;
	/**
	 * Space above the first row.
	 */
	private float spacing = 0;
	private boolean expand = false;
	/**
	 * 0 horizontal, 1 vertical: a vertical block draws its border around every row.
	 */
	private int orientation = 0;

	// *** construction ***
	BlockBuilder(float... weights) {
		super();
		this.weights = ((weights != null) && (weights.length > 0)) ? weights : new float[] { 1f };
	}

	private BlockBuilder(BlockBuilder source) {
		super(source);
		this.weights = source.weights.clone();
		this.gap = source.gap;
		this.spacing = source.spacing;
		this.expand = source.expand;
		this.orientation = source.orientation;
	}

	// *** helper functions ***
	private final <E extends BaseElement> E add(E element) {
		attach(element, this);
		elements.add(element);
		return element;
	}

	// *** builder methods ***
	/**
	 * Adds a block with one column per weight and returns it.
	 */
	public final BlockBuilder columns(float... weights) {
		return add(new BlockBuilder(weights));
	}

	/**
	 * Removes the space around the block, so its rows sit on its edges.
	 */
	public final void resetMargins() {
		margin = 0;
	}

	public final void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public final void setExpand(boolean expand) {
		this.expand = expand;
	}

	public final void setGap(float gap) {
		this.gap = gap;
	}

	/**
	 * Space above the first row, and between rows.
	 */
	public final void setSpacing(float first, float gap) {
		this.spacing = first;
		this.gap = gap;
	}

	public final TextBlock addText(String text) {
		// TextBlock's constructors are protected, so its blocks are created as subclasses here.
		return add(new TextBlock(StringUtils.notNull(text)) { });
	}

	/**
	 * Adds a text block holding the string resource textId.
	 */
	public final TextBlock addCell(Context context, int textId) {
		return addText(StringUtils.getString(context, textId));
	}

	public final TextBlock addTextBlock() {
		return add(new TextBlock() { });
	}

	public final ImageBlock addImage(Bitmap bitmap) {
		return add(new ImageBlock(bitmap) { });
	}

	/**
	 * Adds the drawable resourceId as image; resource id 0 adds an empty image.
	 */
	public final ImageBlock addImageResource(Context context, int resourceId) {
		Bitmap bitmap = null;
		if ((resourceId != 0) && (context != null))
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		return addImage(bitmap);
	}

	// *** overrides ***
	@Override
	protected BlockBuilder copy() {
		BlockBuilder result = new BlockBuilder(this);
		for (BaseElement element : elements)
			result.add(copyOf(element));
		return result;
	}

	@Override
	protected final boolean canGrow() {
		return true;
	}

	@Override
	protected void layout(float parentWidth, float parentHeight, PointF offset, DrawState state, boolean growSelf, boolean growParent, Point section, String sectionName, Thread thread, int zoom, boolean exportPDF) {
		super.layout(parentWidth, parentHeight, offset, state, growSelf, growParent, section, sectionName, thread, zoom, exportPDF);
		float sum = 0;
		for (float weight : weights)
			sum += weight;
		float width = bounds.width();
		float y = bounds.top + spacing;
		int column = 0;
		float x = bounds.left;
		float rowHeight = 0;
		for (BaseElement element : elements) {
			float columnWidth = (sum > 0) ? width * weights[column] / sum : width;
			layoutElement(element, this, columnWidth, parentHeight, new PointF(x, y), state, thread);
			rowHeight = Math.max(rowHeight, outerHeightOf(element));
			x += columnWidth;
			column++;
			if (column == weights.length) {
				y += rowHeight + gap;
				column = 0;
				x = bounds.left;
				rowHeight = 0;
			}
		}
		if (column > 0)
			y += rowHeight;
		else if (!elements.isEmpty())
			y -= gap;
		bounds.bottom = Math.max(bounds.top, y);
		// An expanded block keeps the full width even when its elements are narrower.
		if (!expand && (style != null) && (style.getWidth() > 0))
			adjustWidth(Math.min(width, style.getWidth()));
	}

	@Override
	protected void draw(Context context, RenderSource renderer, DrawState state, Thread thread) {
		if (canDraw(renderer, thread)) {
			for (BaseElement element : elements) {
				drawElement(element, context, renderer, state, thread);
				// A vertical block with a border on all sides frames each element as well.
				if ((orientation == 1) && (borderWidth > 0) && (borderStyle == d.a.d.p.style.BorderStyle.btAll)
						&& ((state == null) || state.isVisible(element.getBounds())))
					renderer.drawRect(element.getBounds(), 0xFF000000, false, borderWidth);
			}
		}
		super.draw(context, renderer, state, thread);
	}

	// *** document support ***
	/**
	 * Lays out a document's root block at the origin, width wide, for pages height high.
	 */
	static final void layoutRoot(BlockBuilder root, float width, float height, Thread thread) {
		layoutElement(root, null, width, height, new PointF(0, 0), null, thread);
	}

	static final void drawRoot(BlockBuilder root, Context context, RenderSource renderer, DrawState state, Thread thread) {
		drawElement(root, context, renderer, state, thread);
	}

}
