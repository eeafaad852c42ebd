/*
 * Runs PdfExporter in the test's thread with an ExportListener that builds a small document and
 * keeps the written file. The file is then read as ISO-8859-1 text, as produced by
 * ShadowPdfDocument. The first test expects both texts of a two-column row as Tj operators. The
 * second reads the Td position of a centred single-column title and expects it near the page's
 * middle.
 */
package app.print.text;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.core.storage.StorageLocation;
import app.main.tools.print.text.BlockBuilder;
import app.main.tools.print.text.DocumentBuilder;
import app.model.ServerType;
import d.a.d.p.report.PdfExporter;
import d.a.d.p.style.ExportListener;
import d.a.d.p.style.TextAlign;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class PdfExportTest {

	@Test
	public void exportWritesTheBlocksText() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// A final holder the anonymous listener can fill; it stays null if onExported is never
		// called, which assertNotNull then reports.
		final AtomicReference<File> result = new AtomicReference<>();
		ExportListener listener = new ExportListener() {
			@Override
			public RenderSource createSource(PdfExporter exporter, Context cxt, String fileId) {
				DocumentBuilder doc = DocumentBuilder.create(cxt, "report.pdf");
				BlockBuilder row = doc.getPage().getRoot().columns(1f, 1f);
				row.addText("Label");
				row.addText("Value 4711");
				return doc;
			}

			@Override
			public void onExported(PdfExporter exporter, Context cxt, String fileId, File targetFile) {
				result.set(targetFile);
			}
		};
		// run is called directly, not on another thread, so the file has been written when it
		// returns.
		new PdfExporter(context, "report.pdf", listener, StorageLocation.stInternalSd, "investigation_sheets", "report.pdf", ServerType.atSyrConnect, "t").run();
		assertNotNull(result.get());
		String pdf = new String(Files.readAllBytes(result.get().toPath()), "ISO-8859-1");
		assertTrue(pdf.startsWith("%PDF-"));
		assertTrue(pdf.contains("(Label) Tj"));
		assertTrue(pdf.contains("(Value 4711) Tj"));
	}

	@Test
	public void exportCentresTheTextOfACentredBlock() throws Exception {
		final AtomicReference<File> result = new AtomicReference<>();
		ExportListener listener = new ExportListener() {
			@Override
			public RenderSource createSource(PdfExporter exporter, Context cxt, String fileId) {
				DocumentBuilder doc = DocumentBuilder.create(cxt, "report.pdf");
				BlockBuilder row = doc.getPage().getRoot().columns(1f);
				row.setAlign(TextAlign.taCenter);
				row.addText("Title");
				return doc;
			}

			@Override
			public void onExported(PdfExporter exporter, Context cxt, String fileId, File targetFile) {
				result.set(targetFile);
			}
		};
		new PdfExporter(RuntimeEnvironment.getApplication(), "report.pdf", listener, StorageLocation.stInternalSd, "investigation_sheets", "report.pdf", ServerType.atSyrConnect, "t").run();
		String pdf = new String(Files.readAllBytes(result.get().toPath()), "ISO-8859-1");
		// Group 1 captures the x value before Td; the y value is matched but not used.
		Matcher title = Pattern.compile("(\\d+) \\d+ Td \\(Title\\) Tj").matcher(pdf);
		assertTrue(title.find());
		// The A4 page is 595 wide: the short title starts a little left of its middle, not at the margin.
		int x = Integer.parseInt(title.group(1));
		// The start must lie between 251 and 296. Half of 595 is 297.5, so a centred title starts
		// left of that, while a start near the margin would fall below 251.
		assertTrue("title at " + x, (x > 250) && (x < 297));
	}
}
