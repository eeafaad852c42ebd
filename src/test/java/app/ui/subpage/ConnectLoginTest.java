/*
 * Drives the home screen's connect entry through the login page against a local ConnectService
 * that each test starts and stops. The success test waits for three projects, checks the home
 * status row and that the entry now skips login, then opens a project's devices. The failure test
 * checks the error toast and that the cancelled result leaves the login page open. next() builds
 * each activity from the intent the previous one recorded, and waitFor polls the looper until
 * asynchronous results appear.
 */
package app.ui.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.R;
import app.contact.sync.data.ContactFileCache;
import app.data.model.ResourceContext;
import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.syr.connect.ui.activity.Screens;
import stub.service.ConnectService;

/**
 * The home entry "connect": login on the service stand-in, the project search and a project's
 * device listing.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectLoginTest {

	@Before
	public void startService() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ConnectService.start(ConnectService.DEFAULT_PORT);
		final ResourceContext context = new ResourceContext(RuntimeEnvironment.getApplication());
		// Without a session the connect entry opens the login page; a session left over from an
		// earlier test would make it open the search page directly.
		ContactFileCache.getOrCreate(context).logout(context);
	}

	@After
	public void stopService() {
		ConnectService.stop();
	}

	@Test
	public void loginThenSearchListsTheProjectsAndOpensTheirDevices() throws Exception {
		final Activity login = openLogin();
		final Activity search = logIn(login, "demo", "demo1234");
		final ViewGroup projects = laidOut(search.findViewById(R.id.result_list));
		// The projects arrive asynchronously, so the count is polled; exactly 3 rows are expected,
		// not at least 3.
		waitFor(() -> projects.getChildCount() == 3, projects);
		assertEquals(Arrays.asList("Sample school", "Sample office", "Sample home"), texts(projects));
		// The home screen's status row names the logged-in user, and while the session is valid
		// its connect entry opens the search without the login page.
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_user_status).getVisibility());
		assertEquals("demo", ((TextView) home.findViewById(R.id.main_user_status_text)).getText().toString());
		home.findViewById(R.id.main_entry_1_button).performClick();
		assertNotNull(next(home).findViewById(R.id.result_list));

		// Index 1 is the second row, Sample office, the title the listing must then show.
		projects.getChildAt(1).performClick();
		final Activity listing = next(search);
		final ViewGroup devices = laidOut(listing.findViewById(R.id.recycler_view));
		// A device row's text is its name and serial joined by a newline.
		waitFor(() -> texts(devices).contains("Salt softener\nSN-0004"), devices);
		assertEquals("Sample office", ((TextView) listing.findViewById(R.id.title)).getText().toString());
		assertTrue(texts(devices).toString(), texts(devices).contains("Hot water\nSN-0005"));
	}

	@Test
	public void wrongPasswordShowsTheServiceMessageAndStaysOnTheLoginPage() throws Exception {
		final Activity login = openLogin();
		final Activity search = logIn(login, "demo", "wrong");
		// A failed login finishes the search page itself, so isFinishing is the signal to stop
		// waiting.
		waitFor(search::isFinishing, search.getWindow().getDecorView());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Wrong user name or password"));

		// The search page's result goes back to the login page, which stays open.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
		// The two activities were built separately, so the search page's result is handed to the
		// login page explicitly.
		shadowOf(login).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertFalse(login.isFinishing());
		assertEquals("demo", ((EditText) login.findViewById(R.id.Y2)).getText().toString());
	}

	/** Clicks the home screen's connect entry; without a session it opens the login page. */
	private static Activity openLogin() throws Exception {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_entry_1_button).performClick();
		final Activity login = next(home);
		assertNotNull(login.findViewById(R.id.loginView));
		return login;
	}

	/** Types the credentials into the login view and presses its login button. */
	private static Activity logIn(final Activity login, final String user, final String password) throws Exception {
		((EditText) login.findViewById(R.id.Y2)).setText(user);
		((EditText) login.findViewById(R.id.Z2)).setText(password);
		login.findViewById(R.id.m0).performClick();
		return next(login);
	}

	/** The activity the given one started (pages opened without an activity start from the application). */
	private static Activity next(final Activity from) throws Exception {
		// A page opened without an activity start from this one records its intent on the
		// application instead, so the application is checked second.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(intent);
		// The class is resolved by name from the intent, so any activity subclass can be rebuilt;
		// the looper is then idled to run work posted during setup.
		final Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), Screens.parceled(intent)).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private interface Condition {
		boolean holds();
	}

	private static void waitFor(final Condition condition, final View view) throws Exception {
		// Up to 1000 rounds of idling, layout and a 10 ms sleep, about 10 seconds plus work,
		// before the final assertion fails.
		for (int i = 0; i < 1000 && !condition.holds(); ++i) {
			ShadowLooper.idleMainLooper();
			// Laying out each round lets the list create children for data that arrived since the
			// last pass; without it getChildCount can stay at 0.
			laidOut(view);
			Thread.sleep(10);
		}
		assertTrue(condition.holds());
	}

	private static ViewGroup laidOut(final View view) {
		// Width is fixed at 480 px and height capped at 4000 px, so a list creates children for as
		// many rows as fit in that height.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return (ViewGroup) view;
	}

	private static List<String> texts(final ViewGroup list) {
		final List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); ++i) {
			// Only direct TextView children are read; other children are skipped, so the result
			// can be shorter than getChildCount.
			if (list.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) list.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}
}
