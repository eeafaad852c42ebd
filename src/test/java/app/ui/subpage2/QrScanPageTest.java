/*
 * Walks a camera-permission grant and a QR scan end to end. The home screen's second entry asks
 * for CAMERA, and the granted result starts the scanner page. A synthetic preview frame carrying a
 * product link then makes that page open the product's catalog, served by DealerService on port
 * 8083. The scanner view's private Camera is reached by reflection so the test can push frames
 * into it. The catalog's Manual row then starts a download whose first payload is checked.
 */
package app.ui.subpage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.ListView;

import app.R;
import app.camera.CameraManager;
import app.data.model.ActivityHost;
import app.data.model.Payload;
import app.qr.model.QrPageItem;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.syr.connect.ui.activity.Screens;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsDownloadDlgActivity;
import de.zentedor.tools.zxing.ui.CsZxingCameraView;

import stub.dealer.DealerService;

@RunWith(RobolectricTestRunner.class)
public class QrScanPageTest {

	@Test
	public void productCodeShownToTheCameraOpensItsCatalog() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// A camera feature and a camera with id 0 are registered so the scanner has a device to
		// open.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The service runs on the port the encoded link names; the finally block stops it even
		// when an assertion fails.
		DealerService.start(8083);
		try {
			final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			home.findViewById(R.id.main_entry_2_button).performClick();
			final Intent ask = shadowOf(home).getNextStartedActivity();
			final Activity permission = Robolectric.buildActivity(classOf(ask), ask).setup().get();
			final ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
			assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
			// The user allows it.
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
			permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
			ShadowLooper.idleMainLooper();

			final Intent scan = shadowOf(permission).getNextStartedActivityForResult().intent;
			assertEquals(UiSubpageReflectionActivity.class.getName(), scan.getComponent().getClassName());
			final Activity page = Robolectric.buildActivity(UiSubpageReflectionActivity.class, scan).setup().get();
			Screens.await(() -> page.findViewById(R.id.Ea) instanceof CsZxingCameraView, "no scanner");

			// The camera's next preview frame shows the product's code.
			final Camera camera = cameraOf((CsZxingCameraView) page.findViewById(R.id.Ea));
			final Camera.Size size = camera.getParameters().getPreviewSize();
			final BitMatrix code = new QRCodeWriter().encode("http://127.0.0.1:8083/p/P-100", BarcodeFormat.QR_CODE, size.width, size.height);
			// The size follows the default NV21 preview layout: width*height luminance bytes, then
			// half as many chroma bytes. For example, 640x480 gives 460800. Only the luminance
			// plane is filled, 0 for set modules and 255 otherwise; the chroma stays zero.
			final byte[] frame = new byte[size.width * size.height * 3 / 2];
			for (int y = 0; y < size.height; ++y) {
				for (int x = 0; x < size.width; ++x) {
					frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
				}
			}
			// The frame is fed again on every poll until the page finishes, so the test does not
			// rely on the first callback reaching a ready decoder.
			Screens.await(() -> {
				shadowOf(camera).invokePreviewCallback(frame);
				return page.isFinishing();
			}, "no code decoded");

			// The product page is read from the application's shadow, which records activities
			// started from any context.
			final Intent product = shadowOf(app).getNextStartedActivity();
			assertEquals(UiSubpageActivity.class.getName(), product.getComponent().getClassName());
			final UiSubpageActivity catalog = Screens.showSubpage(product).get();
			final ListView rows = catalog.findViewById(R.id.n2);
			Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, "no catalog rows");
			final List<String> texts = new ArrayList<>();
			for (int i = 0; i < rows.getAdapter().getCount(); ++i) {
				texts.add(String.valueOf(((QrPageItem) rows.getAdapter().getItem(i)).getText()));
			}
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Manual", "Data sheet")));
			// Tapping a row starts its download.
			rows.performItemClick(null, texts.indexOf("Manual"), 0);
			ShadowLooper.idleMainLooper();
			// Tapping the row shows a confirmation dialog; its positive button starts the download
			// page for a result.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			final Intent download = shadowOf(catalog).getNextStartedActivityForResult().intent;
			assertEquals(CsDownloadDlgActivity.class.getName(), download.getComponent().getClassName());
			// The download request carries its files as a parcelable list under dlNet; the first
			// label must be the manual's URL.
			final List<Payload> files = new ActivityHost(catalog, download).getParcelableList("dlNet");
			assertEquals("http://127.0.0.1:8083/files/manual.pdf", files.get(0).getLabel());
		} finally {
			DealerService.stop();
		}
	}

	/** The camera that the scanner view opened. */
	private static Camera cameraOf(final CsZxingCameraView view) throws Exception {
		// Both fields are private and read by name, so renaming cameraManager or camera breaks
		// this lookup with NoSuchFieldException.
		final Field manager = CsZxingCameraView.class.getDeclaredField("cameraManager");
		manager.setAccessible(true);
		final Field camera = CameraManager.class.getDeclaredField("camera");
		camera.setAccessible(true);
		return (Camera) camera.get(manager.get(view));
	}

	private static Class<? extends Activity> classOf(final Intent intent) {
		try {
			// ClassNotFoundException is rethrown as AssertionError, so callers need not declare it
			// and the test fails with the cause attached.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
