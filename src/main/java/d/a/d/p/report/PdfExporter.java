/*
 * Produces a PDF for an ExportListener on a background thread, either by drawing it locally or by
 * having a web service build it and then downloading the result. run asks the listener for a
 * RenderSource. A PdfSource is written straight to a storage file. A ReportSource's XML is posted
 * through a ReportRequest, whose reply URL arrives in accept and starts a DownloadTask. Both paths
 * end in onExported with the fileId fixed at construction, and request and download keep the child
 * threads so interrupt can stop them along with this one.
 */
package d.a.d.p.report;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Build;

import app.core.DateFormatter;
import app.core.StringUtils;
import app.core.storage.PairConsumer;
import app.core.storage.StorageLocation;
import app.data.model.DebugLog;
import app.data.model.FileUtils;
import app.download.AbstractUrlLoader;
import app.download.DownloadTask;
import app.download.FileLoadListener;
import app.model.ServerType;
import d.a.d.p.style.ExportListener;
import app.print.text.PdfSource;
import app.print.text.RenderSource;
import app.print.text.ReportSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PdfExporter extends Thread implements PairConsumer<ReportRequest, String>, FileLoadListener<String> {
	
	// *** properties ***
	private final Context context;
	private final String fileName;
	private final ExportListener exportListener;
	/**
	 * Set once from DateFormatter.formatNow, then used as the identifier of the request and the
	 * download and passed to every listener callback.
	 */
	private final String fileId;
	private final StorageLocation storage;
	private final String directory;
	private final String baseName;
	private final ServerType format;
	private final String title;
	/**
	 * Assigned under the lock in startRender and read under the same lock by interrupt; accept
	 * compares senders against it.
	 */
	private ReportRequest request;
	/**
	 * Replaced for each URL in accept, which interrupts the previous task first.
	 */
	private DownloadTask<String> download;
	
	// *** construction ***
	public PdfExporter(Context context, String fileName, ExportListener exportListener, 
			           StorageLocation storage, String directory, String baseName, ServerType format, String title) {
		this.context = context;
		this.fileName = fileName;
		this.exportListener = exportListener;
		this.storage = storage;
		this.directory = directory;
		this.baseName = baseName;
		this.format = format;
		this.title = title;
		this.fileId = DateFormatter.formatNow();
	}
	
	// *** helper functions ***
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private final void writePdf(PdfSource source) {
		// *** declare ***
		File target;
		OutputStream stream;
		PdfDocument pdfDocument;
		// *** write report to pdf ***
		try {
			// *** open target file ***
			target = FileUtils.resolveStorageFile(context, directory, baseName, false, storage);
			// When no storage file can be resolved nothing is written, yet the listener below is
			// still called, with a null target.
			if (target != null) {
				target.createNewFile();
				stream = new FileOutputStream(target);
				// The nested finally blocks close the document and then the stream even when
				// writing throws; an IOException skips the listener and is only logged.
				try {
					// *** create and write pdf file ***
					pdfDocument = source.createDocument();
					try {
						source.setListener(this);
						pdfDocument.writeTo(stream);
					} finally {
						pdfDocument.close();
					}
				} finally {
					stream.close();
				}
			}
			// *** trigger listener ***
			if (exportListener != null)
				exportListener.onExported(this, context, fileId, target);
		} catch (IOException e) {
			// *** log ***
			DebugLog.error(this, e);
		}
	}
	
	/**
	 * Synchronized with interrupt, so an interrupt either comes first and prevents the request, or
	 * sees the new request and stops it.
	 */
	private final synchronized void startRender(ReportSource source) {
		// *** start rendering of the report source ***
		if (source != null) {
			// *** configuration ***
			source.setListener(this);
			// *** create report ***
			if (!isInterrupted()) {
				// The exporter's title goes into the sessionGuid slot, which ReportRequest sends
				// as the report guid for atKudibi servers.
				request = new ReportRequest(context, source.getXml(), fileName, fileId, this, format, title);
				request.start();
			}
		}
	}
	
	// *** event handlers ***
	@Override
	public final void accept(ReportRequest sender, String url) {
		// *** check sender ***
		if (sender == request) {
			// *** log ***
			if (DebugLog.enabled)
				DebugLog.log(this, "PDF created online: " + url);
			// *** interrupt current download ***
			if (download != null)
				download.interrupt();
			// *** download created pdf ***
			if ((storage != null) && StringUtils.hasText(url)) {
				// A new task per URL, keyed by fileId, with this exporter as listener so
				// onFileReady passes the saved file on. Without storage or a URL the else branch
				// still reports completion, with a null file.
				download = new DownloadTask<>(context, null);
				download.setIdentifier(fileId);
				download.addListener(this);
				download.setUrl(url);
				download.setStorageLocation(storage, directory, baseName);
				download.prepare();
				download.start();
			} else
				onFileReady(null, null);
		}
	}
	
	/**
	 * Last step of the server path; file is null when no download was started.
	 */
	@Override
	public final void onFileReady(AbstractUrlLoader<String> thread, File file) {
		// *** trigger listener ***
		if (exportListener != null)
			exportListener.onExported(this, context, fileId, file);
	}
	
	/**
	 * Progress is ignored; only the finished file is passed on.
	 */
	@Override
	public final void onProgress(AbstractUrlLoader<String> thread, long position, long totalSize) { }
	
	// *** overrides ***
	@Override
	public final synchronized void interrupt() {
		// *** interrupt current render request ***
		if (request != null)
			request.interrupt();
		// *** interrupt url loader ***
		if (download != null)
			download.interrupt();
		// *** inherited ***
		super.interrupt();
	}
	
	/**
	 * Does nothing; the export is reported through onFileReady.
	 */
	@Override
	public final void onComplete(AbstractUrlLoader<String> thread, File file) { }

	/**
	 * A missing listener, or a source that is neither a ReportSource nor a PdfSource, ends the
	 * thread with no onExported call.
	 */
	@Override
	public final void run() {
		// *** declare ***
		RenderSource source;
		// *** get render source ***
		if (exportListener != null)
			source = exportListener.createSource(this, context, fileId);
		else
			source = null;
		// *** process source ***
		if (source instanceof ReportSource)
			startRender((ReportSource) source);
		else if (source instanceof PdfSource)
			writePdf((PdfSource) source);
	}
	
}
