/*
 * Replaces PdfDocument under Robolectric. startPage keeps each page's info and a fresh content
 * buffer and returns a Page whose canvas is a RecordingCanvas. Each drawText on it becomes a text
 * operator at the translated position, with y flipped to the PDF's bottom-up axis. writeTo
 * assembles a catalog, a page tree, one font, and a page object and content stream per page. It
 * numbers the objects in list order and ends with a byte-offset xref table.
 */
package app.print.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * PdfDocument for Robolectric, whose PdfDocument has no native side: pages get a canvas that
 * records the text drawn on it, and writeTo writes a plain PDF with that text in its content
 * streams (one "(text) Tj" per line drawn).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

	/**
	 * Parallel lists: index i holds page i's info and its content stream, both added together in
	 * startPage.
	 */
	private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
	private final List<StringBuilder> contents = new ArrayList<>();

	/** A canvas that writes the text drawn on it into a page's content stream. */
	private static final class RecordingCanvas extends Canvas {
		private final StringBuilder content;
		private final int pageHeight;
		/** Translation of the canvas, with the ones saved by save() before it. */
		private final List<float[]> offsets = new ArrayList<>();
		/**
		 * Translation accumulated by translate since the last restore, starting at the page
		 * origin.
		 */
		private float dx = 0, dy = 0;

		RecordingCanvas(StringBuilder content, int pageHeight) {
			this.content = content;
			this.pageHeight = pageHeight;
		}

		@Override
		public int save() {
			// Pushes the current offset and returns the new depth as the save count.
			offsets.add(new float[] { dx, dy });
			return offsets.size();
		}

		@Override
		public void restore() {
			// Pops the most recent saved offset; a restore without a matching save makes
			// remove(-1) throw IndexOutOfBoundsException.
			float[] last = offsets.remove(offsets.size() - 1);
			dx = last[0];
			dy = last[1];
		}

		@Override
		public void translate(float x, float y) {
			// Only translation is tracked, so it is the only transform that shifts recorded
			// positions.
			dx += x;
			dy += y;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// Say text is drawn at (10, 20) after translate(40, 60): it lands at (50, 80). On a
			// page 842 high it is written as 50 762 Td.
			float[] point = { x + dx, y + dy };
			// The font size and coordinates are rounded to whole numbers, and each draw gives its
			// own BT..ET block, one line per call.
			content.append("BT /F1 ").append(Math.round(paint.getTextSize())).append(" Tf ")
					.append(Math.round(point[0])).append(' ').append(Math.round(pageHeight - point[1]))
					.append(" Td (").append(escape(text)).append(") Tj ET\n");
		}
	}

	private static String escape(String text) {
		// Backslashes are doubled first, since doing it after the parentheses would double the
		// ones just added; a(b) becomes a\(b\).
		return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	@Implementation
	protected void __constructor__() {
	}

	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
		StringBuilder content = new StringBuilder();
		pageInfos.add(pageInfo);
		contents.add(content);
		// The canvas writes into the same builder stored in contents, so text drawn on the page
		// ends up in the stream writeTo emits.
		Canvas canvas = new RecordingCanvas(content, pageInfo.getPageHeight());
		// Page has no public constructor, so it is created by reflection with the recording canvas
		// and the page info.
		return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
				ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
	}

	@Implementation
	protected void finishPage(PdfDocument.Page page) {
	}

	@Implementation
	protected void close() {
	}

	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		// Object numbers are list index plus one: 1 is the catalog, 2 the page tree and 3 the
		// font. Page i is 4 + 2i and its stream 5 + 2i, so two pages give Kids 4 0 R 6 0 R.
		List<String> objects = new ArrayList<>();
		int count = pageInfos.size();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < count; i++)
			kids.append(4 + 2 * i).append(" 0 R ");
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + count + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < count; i++) {
			PdfDocument.PageInfo info = pageInfos.get(i);
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " " + info.getPageHeight()
					+ "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
			String stream = contents.get(i).toString();
			// Length counts ISO-8859-1 bytes, the encoding the file is written in, so it matches
			// the bytes between stream and endstream.
			objects.add("<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "endstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			// Each offset is the byte length of everything before the object's header line, which
			// is where its xref entry must point.
			offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
		// Entry 0 is the free-list head that precedes the in-use entries, hence a size of the
		// object count plus one.
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format("%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		// getBytes with ISO-8859-1 turns any character outside that set into a question mark.
		out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

}
