package app.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import app.briterex.api.BriteRexLogin;
import app.briterex.settings.AppSettings;
import app.contact.sync.data.ContactFileCache;
import app.data.model.CacheEntry;
import app.data.model.ResourceContext;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.syr.connect.ui.activity.UiReflectedActivity;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import stub.dealer.DealerService;
import stub.service.ConnectService;

/**
 * The home entry of the dealer area, with and without the dealer settings, and a dealer's login.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardedSubpageActivityTest {

	@Before
	public void noLoggedInUser() {
		// A valid session would open the search page in place of the dealer page.
		final ResourceContext context = new ResourceContext(RuntimeEnvironment.getApplication());
		ContactFileCache.getOrCreate(context).logout(context);
	}

	@After
	public void settingsAreReadAgain() throws Exception {
		settingsCache().set(null, null);
		// The dealer's login and unlock code would turn later searches into the dealer's.
		final ResourceContext context = new ResourceContext(RuntimeEnvironment.getApplication());
		BriteRexLogin.getInstance(context.getContext()).withUserCode(null).logout(context);
		ContactFileCache.getOrCreate(context).logout(context);
	}

	@Test
	public void dealerEntryOpensTheLoginPage() {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_entry_3_button).performClick();
		final Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(UiReflectedActivity.class.getName(), next.getComponent().getClassName());
		final Activity page = Robolectric.buildActivity(UiReflectedActivity.class, next).setup().get();
		assertNotNull(page.findViewById(R.id.guardedSubpageLogin));
		final TextView scanLabel = page.findViewById(R.id.connectButton).findViewById(R.id.e8);
		assertEquals(page.getString(R.string.code_data_help3), scanLabel.getText().toString());
	}

	@Test
	public void dealerEntryRefusesWithoutSettings() throws Exception {
		// The state after the settings resource failed to parse.
		settingsCache().set(null, new CacheEntry<AppSettings, Boolean>(null, false));
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_entry_3_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Error: Access denied!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void dealerLoginShowsTheUnlockCodeOfTheQrService() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ConnectService.start(ConnectService.DEFAULT_PORT);
		DealerService.start(8083);
		try {
			final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			home.findViewById(R.id.main_entry_3_button).performClick();
			final Activity dealer = Robolectric.buildActivity(UiReflectedActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
			((EditText) dealer.findViewById(R.id.Y2)).setText("dealer");
			((EditText) dealer.findViewById(R.id.Z2)).setText("dealer1234");
			dealer.findViewById(R.id.m0).performClick();
			// The login runs on the search page, which then opens the dealer's QR-code screen.
			final Activity search = Robolectric.buildActivity(UiReflectedActivity.class, shadowOf(dealer).getNextStartedActivityForResult().intent).setup().get();
			// The starts recorded before (the dealer page itself) are passed over.
			ShadowActivity.IntentForResult codes = null;
			for (int i = 0; i < 500 && (codes == null || codes.requestCode != 6); ++i) {
				idle();
				codes = shadowOf(search).getNextStartedActivityForResult();
			}
			assertEquals(UiSubpageReflectionActivity.class.getName(), codes.intent.getComponent().getClassName());
			final Activity screen = Robolectric.buildActivity(UiSubpageReflectionActivity.class, codes.intent).setup().get();
			// The unlock code the dealer service keeps for the login's QR user, shown as a QR image.
			// The page is loaded off the main thread, so its image is looked up while waiting.
			ImageView image = screen.findViewById(R.id.imgUnlockCode);
			for (int i = 0; i < 500 && !hasBitmap(image); ++i) {
				idle();
				image = screen.findViewById(R.id.imgUnlockCode);
			}
			assertNotNull(BriteRexLogin.getInstance(screen).getUserCode());
			assertTrue(hasBitmap(image));
		} finally {
			DealerService.stop();
			ConnectService.stop();
		}
	}

	private static boolean hasBitmap(final ImageView image) {
		return image != null && image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
	}

	private static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		Thread.sleep(10);
	}

	private static Field settingsCache() throws Exception {
		final Field cache = AppSettings.class.getDeclaredField("cache");
		cache.setAccessible(true);
		return cache;
	}
}
