/*
 * Drives the registration form against ConnectService and checks what the service received, what
 * the app stored and what it showed. Each test starts logged out, with the service on its default
 * port. openRegistration walks from home through the dealer page and help dialog, polling until
 * the page is built. After confirming the form, the test polls until the page finishes, then
 * checks the recorded accounts, the stored login and the dialog of the activity the page started.
 * The last test checks one ValueEntry's XML attribute without any screen.
 */
package app.ui.subpage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import app.R;
import app.contact.sync.data.ContactFileCache;
import app.data.model.ResourceContext;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.syr.connect.ui.activity.UiReflectedActivity;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import stub.service.ConnectService;
import app.contact.sync.model.ValueEntry;
import app.contact.sync.data.type.CountMode;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The user registration, reached from the help dialog of the dealer page, against the account
 * service its config names (connect_device.xml's restApi, AddAccount).
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationPageTest {

	@Before
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		final ResourceContext context = new ResourceContext(RuntimeEnvironment.getApplication());
		// Logging out first clears credentials an earlier test may have stored, so the later
		// getLogin check sees only this registration.
		ContactFileCache.getOrCreate(context).logout(context);
		ConnectService.start(ConnectService.DEFAULT_PORT);
	}

	@After
	public void stop() {
		ConnectService.stop();
	}

	@Test
	public void registrationSendsTheEnteredUserAndShowsTheAnswer() throws Exception {
		final Activity page = openRegistration();
		type(page, R.id.edtFirstname, "Anna");
		type(page, R.id.edtSurname, "Muster");
		type(page, R.id.edtZip, "12345");
		type(page, R.id.edtEmail, "anna@example.com");
		type(page, R.id.edtPassword, "secret123");
		type(page, R.id.edtPasswordRepeat, "secret123");
		page.findViewById(R.id.l2).performClick();
		page.findViewById(R.id.f0).performClick();
		// The data is shown once more; only its confirmation sends it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all,
		// while the request is answered off the main thread. The assertion below fails if the page
		// never finishes.
		for (int i = 0; i < 500 && !page.isFinishing(); ++i) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(page.isFinishing());

		final List<String> sent = ConnectService.accounts();
		// Exactly one account body must arrive, so a double send fails the test.
		assertEquals(1, sent.size());
		// The login name is the e-mail address.
		assertTrue(sent.get(0), sent.get(0).contains("\"anna@example.com\"") && sent.get(0).contains("\"Muster\""));
		assertEquals("anna@example.com", ContactFileCache.getOrCreate(new ResourceContext(page)).getCredentials().getLogin());

		final Intent answer = shadowOf(page).getNextStartedActivity();
		// The started activity is built from its intent's class name. Its dialog, shown after
		// idling, must carry the registered title and end with the entered address.
		Robolectric.buildActivity(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer).setup();
		ShadowLooper.idleMainLooper();
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.registeredTitle), shadowOf(shown).getTitle().toString());
		assertTrue(shadowOf(shown).getMessage().toString().endsWith("anna@example.com"));
	}

	/**
	 * Home, dealer entry, help button, OK in the help dialog: the registration page.
	 */
	private static Activity openRegistration() throws Exception {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.main_entry_3_button).performClick();
		final Activity dealer = Robolectric.buildActivity(UiReflectedActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		dealer.findViewById(R.id.helpButton).findViewById(R.id.b6).performClick();
		final Intent help = shadowOf(dealer).getNextStartedActivityForResult().intent;
		// Answering the help request with RESULT_OK and an empty intent plays the OK press; the
		// dealer page then starts the registration page.
		shadowOf(dealer).receiveResult(help, Activity.RESULT_OK, new Intent());
		final Intent next = shadowOf(dealer).getNextStartedActivity();
		assertEquals(UiSubpageReflectionActivity.class.getName(), next.getComponent().getClassName());
		final Activity page = Robolectric.buildActivity(UiSubpageReflectionActivity.class, next).setup().get();
		// The page is loaded off the main thread.
		for (int i = 0; i < 500 && page.findViewById(R.id.f0) == null; ++i) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return page;
	}

	/**
	 * The cast makes a wrong id fail with ClassCastException; the text is set in one call, not
	 * typed key by key.
	 */
	private static void type(final Activity page, final int id, final String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	@Test
	public void theRegistrationCodeIsSentAsCodeAtRegistration() throws Exception {
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		final Element cno = doc.createElement("cno");
		doc.appendChild(cno);
		// A value typed cntCodeAtRegistration must be written with typ 1 on the given element.
		new ValueEntry().setValue("A1B2").setType(CountMode.cntCodeAtRegistration).writeTo(doc, cno);
		assertEquals("1", cno.getAttribute("typ"));
	}
}
