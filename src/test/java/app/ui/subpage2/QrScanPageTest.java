package app.ui.subpage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.zxing.ui.CsZxingCameraView;

@RunWith(RobolectricTestRunner.class)
public class QrScanPageTest {

	@Test
	public void qrEntryAsksForTheCameraThenShowsTheScanner() throws Exception {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_entry_2_button).performClick();
		final Intent ask = shadowOf(home).getNextStartedActivity();
		final Activity permission = Robolectric.buildActivity(classOf(ask), ask).setup().get();
		final ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		// The user allows it.
		shadowOf(permission.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		ShadowLooper.idleMainLooper();

		final Intent scan = shadowOf(permission).getNextStartedActivityForResult().intent;
		assertEquals(UiSubpageReflectionActivity.class.getName(), scan.getComponent().getClassName());
		final Activity page = Robolectric.buildActivity(UiSubpageReflectionActivity.class, scan).setup().get();
		// The page is loaded off the main thread.
		for (int i = 0; i < 500 && page.findViewById(R.id.Ea) == null; ++i) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertNotNull(page.findViewById(R.id.Ea));
		assertTrue(page.findViewById(R.id.Ea) instanceof CsZxingCameraView);
	}

	private static Class<? extends Activity> classOf(final Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
