/*
 * Checks the home screen and the menu it opens: the configured entry texts and info icons, the
 * hidden user status row, and the logo that starts the menu. It also checks that the menu's home
 * button starts the home screen only when the menu was opened from another screen, and that the
 * privacy terms text shows without tags. Each test builds its activities fresh. The menu tests go
 * through Screens.openMenu, which passes the class name of the calling screen. Menu rows are read
 * only after homeRow or Screens.menuRow has measured and laid out the list.
 */
package de.zentedor.syr.connect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeShowsTheConfiguredEntries() {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Entries 1 and 3 are compared with their config strings; the text of entry 2 is not
		// checked here.
		assertEquals(home.getString(R.string.cfg_entry_connect), ((TextView) home.findViewById(R.id.main_entry_1_text)).getText().toString());
		assertEquals(home.getString(R.string.cfg_entry_dealer), ((TextView) home.findViewById(R.id.main_entry_3_text)).getText().toString());
		assertTrue(home.findViewById(R.id.main_entry_1).isShown());
		// Only the first entry has an info page.
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_entry_1_info).getVisibility());
		// GONE rather than INVISIBLE, so the missing icon takes no space in its row.
		assertEquals(View.GONE, home.findViewById(R.id.main_entry_2_info).getVisibility());
	}

	@Test
	public void statusRowIsGoneWithoutALoggedInUser() {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A fresh test has no logged-in user, so the row must be GONE and take no space.
		assertEquals(View.GONE, home.findViewById(R.id.main_user_status).getVisibility());
	}

	@Test
	public void logoOpensTheMenu() {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_menu_icon).performClick();
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be read only once.
		final Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(UiMainpageMenuActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void menuClickRunsTheButtonActionUnlessOpenedFromItsScreen() {
		// The home button opens the home screen from another screen and closes the menu.
		UiMainpageMenuActivity menu = Screens.openMenu("other.Screen");
		homeRow(menu).performClick();
		// Any class name other than MainActivity's counts as another screen, so the click must
		// start the home screen.
		assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
		// Opened from the home screen, the same button only closes the menu.
		menu = Screens.openMenu(MainActivity.class.getName());
		homeRow(menu).performClick();
		// Null means no activity was started; the menu only finished.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void menuListsTheConfiguredButtons() {
		final UiMainpageMenuActivity menu = Screens.openMenu("other.Screen");
		assertEquals(menu.getString(R.string.cfg_menu_home), ((TextView) homeRow(menu)).getText().toString());
		// Reading and laying out the list must not close the menu; only a row click finishes it.
		assertFalse(menu.isFinishing());
	}

	@Test
	public void privacyTermsShowTheirTextWithoutTags() throws Exception {
		final UiMainpageMenuActivity menu = Screens.openMenu("other.Screen");
		Screens.menuRow(menu, R.string.cfg_menu_privacy).performClick();
		// Parceled so the started activity gets the intent as a real start delivers it, with its
		// extras unmarshalled.
		final Intent request = Screens.parceled(shadowOf(menu).getNextStartedActivity());
		// The activity the row starts is not fixed here; it is built by the class name its intent
		// carries.
		Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup();
		// Idled so the dialog posted by the started activity exists before it is read.
		ShadowLooper.idleMainLooper();
		final String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Only leading and trailing white space is ignored, so any tag left in the message makes
		// the match fail.
		assertEquals("This app sends the data you enter only to the device service you log in to.", text.trim());
	}

	private static View homeRow(final UiMainpageMenuActivity menu) {
		final ViewGroup list = menu.findViewById(R.id.menu_list);
		// The width is exactly 480 and the height at most 800. Only the first child is needed, so
		// a smaller height bound than the 4000 used in Screens.menuRow is enough.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		// Child 0 is taken as the home row; menuListsTheConfiguredButtons checks its text against
		// cfg_menu_home.
		return list.getChildAt(0);
	}
}
