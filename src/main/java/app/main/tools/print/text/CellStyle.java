package app.main.tools.print.text;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import d.a.d.p.style.FontStyle;

import java.util.EnumSet;
import java.util.List;

/**
 * Font, colour and width of a document element, and the measuring and wrapping of its lines.
 */
public final class CellStyle {

	// *** properties ***
	private final EnumSet<FontStyle> fontStyles = EnumSet.of(FontStyle.fsNormal);
	private float fontSize = 9f;
	private float lineSpacing = 1f;
	private int color = 0xFF000000;
	/**
	 * Fixed width of the element; 0 takes the width its parent gives it. Not taken over by copies.
	 */
	private float width = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// *** construction ***
	/**
	 * Takes font styles, size, spacing and colour of source; a null source keeps the defaults.
	 */
	public CellStyle(CellStyle source) {
		if (source != null) {
			fontStyles.clear();
			fontStyles.addAll(source.fontStyles);
			fontSize = source.fontSize;
			lineSpacing = source.lineSpacing;
			color = source.color;
		}
	}

	// *** methods ***
	public final void setWidth(float width) {
		this.width = width;
	}

	public final float getWidth() {
		return width;
	}

	/**
	 * Replaces the font styles by the given ones.
	 */
	public final void setFontStyles(FontStyle... styles) {
		fontStyles.clear();
		for (FontStyle style : styles)
			fontStyles.add(style);
	}

	public final float getFontSize() {
		return fontSize;
	}

	public final float getLineSpacing() {
		return lineSpacing;
	}

	public final int getColor() {
		return color;
	}

	public final Typeface getTypeface() {
		return Typeface.DEFAULT;
	}

	/**
	 * Typeface style of the font styles: bold, italic or both.
	 */
	public final int getStyleFlags() {
		int flags = Typeface.NORMAL;
		if (fontStyles.contains(FontStyle.fsBold))
			flags |= Typeface.BOLD;
		if (fontStyles.contains(FontStyle.fsItalic))
			flags |= Typeface.ITALIC;
		return flags;
	}

	public final int getPaintFlags() {
		int flags = 0;
		if (fontStyles.contains(FontStyle.fsUnderline))
			flags |= Paint.UNDERLINE_TEXT_FLAG;
		if (fontStyles.contains(FontStyle.fsStrikeThru))
			flags |= Paint.STRIKE_THRU_TEXT_FLAG;
		return flags;
	}

	public final float measureText(String text) {
		paint.setTypeface(Typeface.create(getTypeface(), getStyleFlags()));
		paint.setTextSize(fontSize);
		return paint.measureText(text);
	}

	/**
	 * Wraps lines at word breaks to fit width (a word wider than width keeps a line of its own)
	 * into wrapped, and returns the widest line's width and the total height, gaps included.
	 */
	public final PointF layoutLines(List<String> lines, float width, boolean wrap, List<String> wrapped, boolean exportPDF) {
		float maxWidth = 0;
		if (lines != null)
			for (String line : lines) {
				String current = "";
				for (String word : line.split(" ", -1)) {
					String candidate = current.isEmpty() ? word : current + " " + word;
					if (wrap && !current.isEmpty() && (measureText(candidate) > width)) {
						wrapped.add(current);
						maxWidth = Math.max(maxWidth, measureText(current));
						current = word;
					} else
						current = candidate;
				}
				wrapped.add(current);
				maxWidth = Math.max(maxWidth, measureText(current));
			}
		int count = wrapped.size();
		float height = (count > 0) ? count * fontSize * 1.2f + (count - 1) * lineSpacing : 0;
		return new PointF(maxWidth, height);
	}

}
