package app.main.tools.print.text;

import android.content.Context;
import android.graphics.pdf.PdfDocument;

import app.print.text.DrawState;
import app.print.text.PdfSource;

/**
 * A document built from blocks and written as PDF: its page is laid out on A4 width and drawn
 * over as many A4 pages as its height needs.
 */
public final class DocumentBuilder extends PdfSource {

	// *** constants ***
	/**
	 * A4 in points, and the margin kept on every side.
	 */
	private final static int PAGE_WIDTH = 595;
	private final static int PAGE_HEIGHT = 842;
	private final static float PAGE_MARGIN = 36f;

	// *** properties ***
	private final Context context;
	private final String name;
	private final PageBuilder page = new PageBuilder();

	// *** construction ***
	private DocumentBuilder(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public static final DocumentBuilder create(Context context, String name) {
		return new DocumentBuilder(context, name);
	}

	// *** methods ***
	public final PageBuilder getPage() {
		return page;
	}

	public final String getName() {
		return name;
	}

	@Override
	public final PdfDocument createDocument() {
		PdfDocument document = new PdfDocument();
		BlockBuilder root = page.getRoot();
		float contentWidth = PAGE_WIDTH - 2 * PAGE_MARGIN;
		float contentHeight = PAGE_HEIGHT - 2 * PAGE_MARGIN;
		BlockBuilder.layoutRoot(root, contentWidth, contentHeight, getListener());
		float height = root.getBounds().bottom;
		int pageCount = Math.max(1, (int) Math.ceil(height / contentHeight));
		for (int index = 0; index < pageCount; index++) {
			if ((getListener() != null) && getListener().isInterrupted())
				break;
			PdfDocument.Page pdfPage = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, index + 1).create());
			canvas = pdfPage.getCanvas();
			// Page index shows the part of the laid-out page from index * contentHeight on.
			canvas.save();
			canvas.clipRect(PAGE_MARGIN, PAGE_MARGIN, PAGE_WIDTH - PAGE_MARGIN, PAGE_HEIGHT - PAGE_MARGIN);
			canvas.translate(PAGE_MARGIN, PAGE_MARGIN - index * contentHeight);
			BlockBuilder.drawRoot(root, context, this, new DrawState(index + 1, index * contentHeight, (index + 1) * contentHeight), getListener());
			canvas.restore();
			canvas = null;
			document.finishPage(pdfPage);
		}
		return document;
	}

}
