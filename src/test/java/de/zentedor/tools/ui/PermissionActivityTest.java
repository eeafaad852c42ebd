/*
 * Drives the permission flow of a transparent reflected activity for the camera permission. The
 * test denies the request while the platform allows a rationale, and expects the activity to start
 * the rationale screen with request code 2. Request code 4 stands for an optional explanation and
 * 1 for the system request, as the assertions use them.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.data.model.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

	@Test
	public void deniedPermissionShowsTheRationale() {
		final Application app = RuntimeEnvironment.getApplication();
		// With this flag set, a denial counts as one that may be explained. The expected request 2
		// rests on it.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		final Intent intent = new DefaultPermissionActivity.DefaultPermissionOptions()
				.addPermission(PermissionUtils.Permission.permissionCamera).buildFragment(app).toIntent();
		final Activity host = Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsTransparent.class, intent).setup().get();
		// Lets the start-up steps posted to the looper run, so that the first started activity
		// exists.
		ShadowLooper.idleMainLooper();

		// An explanation dialog (request 4) may come first; its positive answer leads to the system request.
		// Without one (no permission group to list), the first started activity is the system request (request 1).
		final ShadowActivity.IntentForResult explanation = shadowOf(host).getNextStartedActivityForResult();
		assertNotNull(explanation);
		if (explanation.requestCode != 1) {
			assertEquals(4, explanation.requestCode);
			// Answers the explanation positively with an empty Intent, which leads on to the
			// system request.
			shadowOf(host).receiveResult(explanation.intent, Activity.RESULT_OK, new Intent());
			ShadowLooper.idleMainLooper();
			assertEquals(1, shadowOf(host).getNextStartedActivityForResult().requestCode);
		}

		final ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
		assertNotNull(request);
		// Robolectric does not answer permission requests by itself, so the denial is delivered by
		// hand. It uses the recorded request code and permissions and a single DENIED result.
		host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		ShadowLooper.idleMainLooper();

		// After the denial, the next activity started for a result must be the rationale.
		final ShadowActivity.IntentForResult rationale = shadowOf(host).getNextStartedActivityForResult();
		assertNotNull(rationale);
		assertEquals(2, rationale.requestCode);
	}
}
