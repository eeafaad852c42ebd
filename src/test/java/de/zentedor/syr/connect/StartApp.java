/*
 * Starts the app's launcher activity under Robolectric with native graphics while three local
 * services run, then prints every visible non-empty text in its window and saves a PNG of it. The
 * services are started before each test and stopped after it. The test finds the launcher through
 * the package manager and builds the activity with that intent. It then idles the main looper so
 * posted work runs, walks the decor view tree through print, draws the tree into a bitmap and
 * reports any activity the launcher started next.
 */
package de.zentedor.syr.connect;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the manifest's launcher activity, prints the texts on screen and writes a PNG of the
 * window to target/screens/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * The stand-ins the config points at: device management (127.0.0.1:8081), the device's Wi-Fi
	 * access point (8082) and the dealer/QR service (8083).
	 */
	@Before
	public void startServices() throws Exception {
		stub.service.ConnectService.start(stub.service.ConnectService.DEFAULT_PORT);
		stub.device.DeviceStandIn.start(stub.device.DeviceStandIn.DEFAULT_PORT);
		stub.dealer.DealerService.start(stub.dealer.DealerService.DEFAULT_PORT);
	}

	/**
	 * Stopped in the reverse order of starting.
	 */
	@After
	public void stopServices() {
		stub.dealer.DealerService.stop();
		stub.device.DeviceStandIn.stop();
		stub.service.ConnectService.stop();
	}

	@Test
	public void start() throws Exception {
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		final List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Without a matching activity there is no class to build, so the test fails here.
		if (found.isEmpty()) {
			fail("The manifest names no launcher activity");
		}
		// If the manifest has several launcher activities, only the first match is used.
		final String name = found.get(0).activityInfo.name;
		final Class<? extends Activity> type;
		try {
			type = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			fail(name + " is not built yet");
			// fail always throws; the return only lets the compiler see that type is assigned on
			// every path.
			return;
		}
		// setup runs the activity through create, start and resume. The intent gets an explicit
		// component so the activity still receives the launcher action and category.
		final Activity activity = Robolectric.buildActivity(type, main.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
		ShadowLooper.idleMainLooper();
		final View root = activity.getWindow().getDecorView();
		print(root);
		// Before layout the decor view can measure 0 by 0, and createBitmap rejects a zero size,
		// so each side is at least 1 pixel.
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		final File dir = new File("target/screens");
		// mkdirs returns false when the folder already exists; the result is ignored, and a real
		// failure shows up when the stream is opened.
		dir.mkdirs();
		final File png = new File(dir, type.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getPath());
		// peek leaves the intent queued, unlike getNextStartedActivity, which removes it.
		final Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
		if (next != null) {
			System.out.println("Started next: " + next.getComponent());
		}
	}

	private static void print(final View view) {
		// A hidden or gone view is skipped together with its whole subtree, because its children
		// are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
