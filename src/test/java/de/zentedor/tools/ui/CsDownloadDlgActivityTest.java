/*
 * Runs the download flow of CsDownloadDlgActivity against the dealer service on port 8083. A
 * Caller activity starts the flow with one PDF, the confirm dialog is accepted, and the queued
 * request is rewritten with a second file before the download activity is built from it. The test
 * then waits for that activity to finish and checks its result code, the 2/2 counter, and that
 * both files exist in the storage folder. Last, it checks that the first file is opened in a
 * viewer through a content URI. Before each test the FileProvider root cache is emptied, so URIs
 * are built against that test's storage folder.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import app.config.DocumentConfig;
import app.data.model.ActivityHost;
import app.data.model.FileUtils;
import app.data.model.Payload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.dealer.DealerService;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CsDownloadDlgActivityTest {

	/** FileProvider keeps its roots for the whole process, but each test has its own storage folder. */
	@org.junit.Before
	public void forgetFileProviderRoots() throws Exception {
		// The field is private, so it is reached by reflection; if it is absent, getDeclaredField
		// throws and setup fails for every test in the class.
		final java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	/**
	 * Base URL of the files on the dealer service; file appends the file name to it.
	 */
	private static final String FILES = "http://127.0.0.1:8083/files/";
	/**
	 * Folder under DocumentConfig.storageFolder where the files are saved and later looked up.
	 */
	private static final String FOLDER = "pdfs/products";

	/** The screen the download starts from. */
	public static final class Caller extends DialogHost {
	}

	@Test
	public void downloadOfTwoFilesReportsBothAndOpensTheFirst() throws Exception {
		// The flow runs with external storage reported as mounted and with INTERNET granted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		DealerService.start(8083);
		try {
			final Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
			final CsDownloadDlgActivity.OpenRequest request = new CsDownloadDlgActivity.OpenRequest()
					.setOpenType(CsDownloadDlgActivity.OpenType.otPdf).setDirectOpen(false).setOverwrite(false);
			file(request.getOrAddFirst(), "manual.pdf");
			// 3597 is the request code the assertion below expects on the started activity; 3596
			// is passed as well but not checked in this test.
			CsDownloadDlgActivity.startDownloadFlow(caller, request, 3597, 3596);
			// The confirm dialog.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// The positive click makes the caller queue a start for result, which is read here
			// together with its request code.
			final ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
			assertEquals(3597, started.requestCode);

			// A second file joins the request.
			final ActivityHost args = new ActivityHost(caller, started.intent);
			final ArrayList<Payload> files = args.getParcelableList("dlNet");
			files.add(file(new Payload(), "datasheet.pdf"));
			// Written back under the same key, so the intent built next carries both files.
			args.putList("dlNet", files);
			final CsDownloadDlgActivity download = Robolectric.buildActivity(CsDownloadDlgActivity.class, args.toIntent()).setup().get();
			// Up to 1000 rounds of 10 ms; the loop stops as soon as the activity is finishing.
			for (int i = 0; i < 1000 && !download.isFinishing(); ++i) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}

			assertTrue(download.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
			// The counter reads 2/2, so both files were counted as done.
			assertEquals("2/2", ((TextView) download.findViewById(app.common.tools.R.id.dd_files_total)).getText().toString());
			for (final String name : new String[] {"manual.pdf", "datasheet.pdf"}) {
				// Resolved with the same folder and name the payloads were given, so each
				// downloaded file must exist there.
				assertTrue(name, FileUtils.resolveStorageFile(download, FOLDER, name, true, DocumentConfig.storageFolder).isFile());
			}
			final Intent viewer = shadowOf(download).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals("application/pdf", viewer.getType());
			// The viewer gets a content URI under the app's FileProvider authority, not a file
			// path.
			assertEquals("de.zentedor.syr.connect.provider", viewer.getData().getAuthority());
			// Only the first file, manual.pdf, is opened.
			assertTrue(viewer.getData().getPath().endsWith("/manual.pdf"));
		} finally {
			DealerService.stop();
		}
	}

	private static Payload file(final Payload payload, final String name) {
		// The label carries the download URL and the options carry the target location. Both use
		// the same name, so each URL maps to a file of that name in FOLDER.
		payload.setLabel(FILES + name).getOptions().setLocation(DocumentConfig.storageFolder, FOLDER, name);
		return payload;
	}
}
