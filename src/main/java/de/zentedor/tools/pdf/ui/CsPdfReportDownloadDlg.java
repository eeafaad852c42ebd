package de.zentedor.tools.pdf.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.R;
import app.data.model.ActivityHost;
import app.data.model.FileEntry;
import app.model.ServerType;
import app.print.text.RenderSource;
import d.a.d.p.report.PdfExporter;
import d.a.d.p.style.ExportListener;
import de.zentedor.tools.ui.DialogActivityBase;
import de.zentedor.tools.ui.DialogHost;

import java.io.File;

/**
 * Dialog that exports a report source as PDF into its target file, showing progress until the
 * export ends; then the source is told the file and the dialog closes, with RESULT_OK when a file
 * was written.
 */
public final class CsPdfReportDownloadDlg extends DialogActivityBase implements ExportListener {

	// ***** inner class Params *****
	public static final class Params {

		// *** properties ***
		private ServerType serverType = ServerType.atSyrConnect;
		private String creator = "";
		private final FileEntry target = new FileEntry();
		private ExportListener source = null;

		// *** methods ***
		public final void setServerType(ServerType serverType) {
			this.serverType = serverType;
		}

		public final void setCreator(String creator) {
			this.creator = creator;
		}

		/**
		 * Where the PDF is written; set through its setLocation.
		 */
		public final FileEntry getTarget() {
			return target;
		}

		public final void setSource(ExportListener source) {
			this.source = source;
		}

	}

	// *** properties ***
	/**
	 * The source cannot travel in the intent, so show hands its parameters to the dialog here.
	 */
	private static Params pending = null;
	private Params params = null;
	private PdfExporter exporter = null;

	// *** methods ***
	public static final void show(Activity caller, Params params, int requestCode) {
		pending = params;
		DialogHost.launchForResult(caller, requestCode, new ActivityHost(caller, CsPdfReportDownloadDlg.class));
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState, Object retained, int requestCode) {
		setContentView(R.layout.dialog_pdf_report);
		params = pending;
		pending = null;
		if ((params == null) || (params.source == null)) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		final FileEntry target = params.getTarget();
		exporter = new PdfExporter(this, target.getFileName(), this, target.getLocation(), target.getFolder(),
				target.getFileName(), params.serverType, params.creator);
		exporter.start();
	}

	@Override
	protected void onDestroy() {
		// Closing the dialog stops an export still running.
		if ((exporter != null) && exporter.isAlive())
			exporter.interrupt();
		super.onDestroy();
	}

	@Override
	public final RenderSource createSource(PdfExporter exporter, Context context, String fileId) {
		return params.source.createSource(exporter, context, fileId);
	}

	@Override
	public final void onExported(PdfExporter exporter, Context context, String fileId, final File targetFile) {
		params.source.onExported(exporter, context, fileId, targetFile);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(targetFile != null ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		});
	}

}
