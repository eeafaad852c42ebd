package d.a.d.p.text;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import app.core.ArrayUtils;
import app.core.HexParser;
import app.core.ListUtils;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.print.text.BaseElement;
import app.print.text.DrawState;
import app.print.text.RenderSource;
import d.a.d.p.style.FontStyle;
import d.a.d.p.style.TextAlign;

import java.util.ArrayList;
import java.util.List;

/**
 * Text element that splits its text into lines, wraps them during layout and draws each wrapped
 * line inside the element bounds.
 */
public class TextBlock extends BaseElement {
	
	// ***** inner class LineLayout *****
	private final static class LineLayout {

		// *** properties ***
		private final PointF origin;
		/**
		 * Copy of the element bounds taken when the layout is computed.
		 */
		private final RectF bounds;
		/**
		 * Number of wrapped lines to draw. It stays 0 when there is no style or no wrapped list,
		 * so draw outputs no text.
		 */
		private int lineCount; 
		private float lineHeight;
		private float lineSpacing;
		
		// *** construction ***
		public LineLayout() {
			// *** setup ***
			origin = new PointF(0, 0);
			bounds = new RectF(0, 0, 0, 0);
			lineCount = 0;
			lineHeight = 0;
			lineSpacing = 0;
		}
		
		// *** methods ***
		private final void advance() {
			// Moves down by one line height plus the gap, so the gap only separates lines and none
			// follows the last one.
			origin.y += lineSpacing + lineHeight;
		}
		
	}
	
	// *** constant ***
	private final static String TAG = TextBlock.class.getSimpleName();
	
	// *** properties ***
	private List<String> textLines = null;
	/**
	 * Filled by layout and null until layout first runs; draw skips the text while it is null.
	 */
	private List<String> wrappedLines = null;
	/**
	 * Total height of the wrapped text from the last layout, including the gaps between lines.
	 */
	private float textHeight = 0;
	
	// *** construction ***
	protected TextBlock() {
		// *** inherited ***
		super();
	}
	
	/**
	 * Copies both line lists so the clone can change its lines without touching the source; a null
	 * source leaves the defaults.
	 */
	protected TextBlock(TextBlock source) {
		// *** inherited ***
		super(source);
		// *** initialize ***
		if (source != null) {
			if (source.textLines != null) {
				textLines = new ArrayList<>();
				textLines.addAll(source.textLines);
			} else
				textLines = null;
			if (source.wrappedLines != null) {
				wrappedLines = new ArrayList<>();
				wrappedLines.addAll(source.wrappedLines);
			} else
				wrappedLines = null;
			textHeight = source.textHeight;
		}
	}
	
	protected TextBlock(String text) {
		// *** create default ***
		this();
		// *** initialize ***
		setText(text);
	}
	
	// *** helper functions ***
	private final LineLayout computeLayout() {
		// *** declare ***
		LineLayout result;
		// *** compute layout information ***
		result = new LineLayout();
		// Without a style the layout stays all zero with no lines.
		if (style != null) {
			// *** save predefined bounds ***
			result.bounds.set(getBounds());
			// *** set initial origin ***
			result.origin.set(result.bounds.left, result.bounds.top);
			// *** vertical alignment ***
			if (verticalAlign != null)
				switch (verticalAlign) {
					// The origin starts at bounds.top, so the text is centered in the bounds; e.g.
					// top 0, bottom 100 and text height 40 give y = 30.
					case vaCenter:
						result.origin.y += (result.bounds.bottom - result.origin.y) / 2 - textHeight / 2;
						break;
					case vaBottom:
						// Aligns the text to the bottom edge, so text taller than the bounds
						// starts above the top.
						result.origin.y = result.bounds.bottom - textHeight;
						break;
				}
			// *** line height and spacing ***
			if ((wrappedLines != null)) {
				result.lineCount = wrappedLines.size();
				// The height left after the (lineCount - 1) gaps is shared by lineCount lines;
				// e.g. 3 lines, spacing 4 and height 50 leave 42.
				result.lineHeight = HexParser.divideHeight(textHeight - (result.lineCount - 1) * style.getLineSpacing(), result.lineCount);
				result.lineSpacing = style.getLineSpacing();
			} else
				result.lineCount = 0;
		}
		// *** finished ***
		return result;
	}
	
	/**
	 * Appends the lines of value. An empty value adds one empty line only when skipEmptyLines is
	 * true and is otherwise ignored.
	 */
	public final void addLines(String value, boolean skipEmptyLines) {
		// *** declare ***
		String[] lines;
		// *** check for lines ***
		if (StringUtils.hasText(value) || skipEmptyLines) {
			// *** split lines ***
			if (StringUtils.isEmpty(value))
				lines = null;
			else
				lines = StringUtils.splitLines(value);
			// *** build line list ***
			if (textLines == null)
				textLines = new ArrayList<>();
			// *** process lines ***
			if (ArrayUtils.lengthOfObjects(lines) > 0)
				for (String line : lines)
					textLines.add(line);
			else
				textLines.add("");
		}
	}
	
	// *** builder methods ***
	@Override
	protected TextBlock copy() {
		// *** log ***
		DebugLog.debug(TAG, "Clone element: " + ListUtils.getOrNull(textLines, 0));
		// *** create clone ***
		return new TextBlock(this);
	}

	// *** methods ***
	public final void setBackground(int color) {
		background = color;
	}
	
	/**
	 * Bold or normal font for this block's own style.
	 */
	public final void setBold(boolean bold) {
		getStyle().setFontStyles(bold ? FontStyle.fsBold : FontStyle.fsNormal);
	}
	
	public final void setText(String text) {
		// *** set single or multi line text ***
		setLinesArray(StringUtils.splitLines(text));
	}
	
	/**
	 * With useDirectly the caller's list is kept itself, so later changes to it alter this block.
	 * A null value clears the lines.
	 */
	public void setLines(List<String> value, boolean useDirectly) {
		// *** clear old list ***
		textLines = null;
		// *** check for items ***
		if (value != null) {
			if (useDirectly) 
				textLines = value;
			else {
				textLines = new ArrayList<>();
				textLines.addAll(value);
			}
		}
	}
	
	/**
	 * Passes useDirectly as true, so the converted list is kept without a further copy.
	 */
	public final void setLinesArray(String... value) {
		// *** set lines by list ***
		setLines(ArrayUtils.toList(value), true);
	}
	
	/**
	 * Draws text only after layout has produced wrapped lines; the base drawing always runs
	 * afterwards.
	 */
	@Override
	protected final void draw(Context context, RenderSource renderer, DrawState state, Thread thread) {
		// *** declare ***
		LineLayout layout;
		String line;
		TextAlign align;
		float offset;
		float width;
		RectF rectF;
		// *** check parameters ***
		if (canDraw(renderer, thread))
			if (wrappedLines != null) {
				// *** text align ***
				align = (textAlign != null)? textAlign: TextAlign.taDefault;
				// *** layout information ***
				layout = computeLayout();
				// *** draw text lines ***
				for (int index = 0; index < layout.lineCount; index++) {
					// *** get current line ***
					line = wrappedLines.get(index);
					// *** compute text width ***
					width = style.measureText(line);
					// *** align offset ***
					switch (align) {
						// Offsets are taken within the bounds width; e.g. width 100 and text 60
						// give 20 for center and 40 for right.
						case taCenter : offset = (getBounds().width() - width) / 2; break;
						case taRightJustify : offset = getBounds().width() - width; break;
						// taDefault and taLeftJustify both start at the left edge.
						default : offset = 0;
					}
					// *** drawable bounds for current line ***
					rectF = new RectF(layout.origin.x + offset, layout.origin.y,
							          (layout.origin.x + offset) + width, layout.origin.y + layout.lineHeight);
					// *** draw current line ***
					renderer.drawText(line, style.getTypeface(), rectF, 
		                              style.getFontSize(),BaseElement.defaultFlags(), 
					                  align, style.getColor(), getPaintFlags(), 
					                  style.getStyleFlags());
					// *** next line ***
					layout.advance();
				}
			}
		// *** allow default logic ***
		super.draw(context, renderer, state, thread);
	}
	
	/**
	 * Lets layout extend the bottom edge by the text height.
	 */
	@Override
	protected final boolean canGrow() {
		// *** finished ***
		return true;
	}

	/**
	 * Reuses the wrapped list from earlier layouts and adds the new text height to the bottom
	 * edge.
	 */
	@Override
	protected void layout(float parentWidth, float parentHeight, PointF offset, DrawState state, boolean growSelf, boolean growParent, Point section, String sectionName, Thread thread, int zoom, boolean exportPDF) {
		// *** inherited ***
		super.layout(parentWidth, parentHeight, offset, state, growSelf, growParent, section, sectionName, thread, zoom, exportPDF);
		// *** wrapp lines ***
		if (wrappedLines == null)
			wrappedLines = new ArrayList<>();
		else
			wrappedLines.clear();
		// *** layout text lines ***
		PointF size;
		// The wrap width is the parent width less the padding; without a style the size is zero.
		if (style != null)
			size = style.layoutLines(textLines, parentWidth - getPadding(), true, wrappedLines, exportPDF);
		else
			size = new PointF(0, 0);
		// *** save text height ***
		textHeight = size.y;
		// *** save computed bounds ***
		bounds.bottom = (bounds.bottom + textHeight);
		// The width is fitted to the widest line only for PDF export; centred or right-aligned text
		// keeps the full width that draw places its lines in, unless its widest line is wider.
		if (exportPDF)
			adjustWidth(((textAlign == TextAlign.taCenter) || (textAlign == TextAlign.taRightJustify)) ? Math.max(bounds.width(), size.x) : size.x);
	}
	
}
