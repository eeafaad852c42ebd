/*
 * Callbacks used by PdfExporter: createSource supplies what to render on its thread, and
 * onExported receives the result file, which may be null.
 */
package d.a.d.p.style;

import android.content.Context;

import d.a.d.p.report.PdfExporter;
import app.print.text.RenderSource;

import java.io.File;

public interface ExportListener {

	public abstract RenderSource createSource(PdfExporter exporter, Context context, String fileId);
	
	public abstract void onExported(PdfExporter exporter, Context context, String fileId, File targetFile);
	
}
