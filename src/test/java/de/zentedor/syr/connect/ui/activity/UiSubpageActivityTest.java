/*
 * Opens pages hosted by UiSubpageActivity or UiReflectedActivity, and a message dialog, each from
 * the screen and control the user would use, then checks what they load or show. Subpages are
 * started from the intent the previous screen queued and shown through Screens.showSubpage, which
 * runs the main looper until the page's content view is attached. Only the product-list test needs
 * the dealer service on port 8083. That test starts and stops the service itself, inside try and
 * finally, so a failed assertion still frees the port.
 */
package de.zentedor.syr.connect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.dealer.DealerService;

/**
 * The pages that need no outside host, each opened the way the user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class UiSubpageActivityTest {

	@Test
	public void urlButtonOfTheMenuOpensTheWebsiteInTheApp() {
		// Opened as if from another screen, so clicking a row starts its target instead of only
		// closing the menu.
		final UiMainpageMenuActivity menu = Screens.openMenu("other.Screen");
		Screens.menuRow(menu, R.string.cfg_menu_website).performClick();
		final Intent next = shadowOf(menu).getNextStartedActivity();
		// Only the target class is checked here; webPageLoadsTheLinkWithTheWebsitePageConfig
		// checks what the page loads.
		assertEquals(UiSubpageActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void webPageLoadsTheLinkWithTheWebsitePageConfig() {
		final UiMainpageMenuActivity menu = Screens.openMenu("other.Screen");
		Screens.menuRow(menu, R.string.cfg_menu_website).performClick();
		final UiSubpageActivity page = Screens.showSubpage(shadowOf(menu).getNextStartedActivity()).get();
		final WebView web = page.getSubpage().getContentView().findViewById(R.id.q2);
		// getLastLoadedUrl is the URL of the last loadUrl call the shadow saw, so the page must
		// load exactly the configured address.
		assertEquals(page.getString(R.string.cfg_website_url), shadowOf(web).getLastLoadedUrl());
		// website_page.xml asks for JavaScript.
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void videoPagePlaysTheRawPlaceholderVideo() {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A list row's video link.
		UiSubpageActivity.openVideo(home, "android.resource://" + home.getPackageName() + "/" + R.raw.placeholder_video);
		// The queued intent goes to showSubpage as it is, without passing through a Parcel.
		final UiSubpageActivity page = Screens.showSubpage(shadowOf(home).getNextStartedActivity()).get();
		final VideoView video = page.getSubpage().getContentView().findViewById(R.id.Da);
		// The expected URI is rebuilt from the page's package name, which equals the home screen's
		// because both run in one application.
		assertEquals("android.resource://" + page.getPackageName() + "/" + R.raw.placeholder_video, shadowOf(video).getVideoURIString());
	}

	@Test
	public void listPageOfAScannedProductUrlListsItsPages() throws Exception {
		// The dealer stand-in answers the product catalog named by qr_products.xml.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// The page fetches the catalog from this service, so INTERNET is granted and the service
		// is listening before the page starts.
		DealerService.start(8083);
		try {
			final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The route a scanned product url ".../p/demo" takes.
			UiSubpageActivity.openQrProduct(home, "demo", "http://127.0.0.1:8083/p/demo");
			final UiSubpageActivity page = Screens.showSubpage(shadowOf(home).getNextStartedActivity()).get();
			final ListView list = page.getSubpage().getContentView().findViewById(R.id.n2);
			// The adapter must be set once the page is bound; the next assertion needs at least
			// the headline row in it.
			assertNotNull(list.getAdapter());
			// The headline row comes first.
			assertTrue(list.getAdapter().getCount() >= 1);
		} finally {
			// Stopped in finally so the port is free for the next test even when an assertion
			// fails.
			DealerService.stop();
		}
	}

	@Test
	public void privacyTermsButtonShowsTheConfiguredMessage() throws Exception {
		final UiMainpageMenuActivity menu = Screens.openMenu("other.Screen");
		Screens.menuRow(menu, R.string.cfg_menu_privacy).performClick();
		// The message box is a DialogActivity shown by a delegate host.
		final Intent next = shadowOf(menu).getNextStartedActivity();
		// Built from the intent as queued, without a Parcel, unlike the privacy test in
		// MainActivityTest.
		Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		// Idled so the dialog is shown before getLatestAlertDialog reads it.
		ShadowLooper.idleMainLooper();
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.cfg_privacy_title), shadowOf(shown).getTitle().toString());
		// Only part of the message is matched, so surrounding text and line breaks may differ.
		assertTrue(shadowOf(shown).getMessage().toString().contains("only to the device service"));
	}

	@Test
	public void infoIconOfAHomeEntryOpensItsInfoTextPage() {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_entry_1_info).performClick();
		final Intent next = shadowOf(home).getNextStartedActivity();
		// The info icon starts UiReflectedActivity rather than UiSubpageActivity, so the page is
		// built directly without Screens.awaitSubpage.
		assertEquals(UiReflectedActivity.class.getName(), next.getComponent().getClassName());
		final Activity info = Robolectric.buildActivity(UiReflectedActivity.class, next).setup().get();
		assertEquals(info.getString(R.string.cfg_entry_connect_info_title), ((TextView) info.findViewById(R.id.it_title)).getText().toString());
		assertEquals(info.getString(R.string.cfg_entry_connect_info_text), ((TextView) info.findViewById(R.id.it_text)).getText().toString());
		// The image view must be visible; its picture is not checked.
		assertEquals(View.VISIBLE, info.findViewById(R.id.it_image).getVisibility());
	}
}
