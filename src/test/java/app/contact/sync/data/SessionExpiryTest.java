/*
 * Checks session expiry of ContactFileCache by logging in a demo user and then moving its login
 * date back with reflection. A user whose XML has alo set to true loses the session at thirty
 * minutes, while one with alo false still has it after two hours.
 */
package app.contact.sync.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import api.crypto.request.LoginSession;
import app.contact.sync.model.UserAccount;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

	/** The test's stand-in for a page: both context views of the application. */
	private static final class Provider implements ResourceContext.ContextProvider {
		private final ResourceContext context = new ResourceContext(RuntimeEnvironment.getApplication());

		@Override
		public ResourceContext getThreadSafeContext() {
			return context;
		}

		@Override
		public android.content.Context getContext() {
			return context.getContext();
		}
	}

	private static ContactFileCache login(Provider provider, boolean alo) {
		ResourceContext context = provider.getThreadSafeContext();
		// Boolean concatenation writes alo as the text true or false.
		Document doc = XmlUtil.parse("<usr n=\"demo\" alo=\"" + alo + "\"/>");
		UserAccount account = new UserAccount();
		account.loadFromXml(XmlUtil.getRoot(doc));
		ContactFileCache cache = ContactFileCache.getOrCreate(context);
		cache.getCredentials().setLogin("demo").setPassword(context.getContext(), "demo1234").setRemember(true);
		cache.setUser(account);
		// Sets the login date to now; the tests then overwrite it through backdate.
		cache.touchLoginDate();
		return cache;
	}

	private static void backdate(ContactFileCache cache, long millis) throws Exception {
		// Field.set requires cache to be an instance of LoginSession, the class that declares
		// loginDate.
		Field field = LoginSession.class.getDeclaredField("loginDate");
		field.setAccessible(true);
		// The date is set relative to the current time, so each call replaces the earlier one
		// rather than adding to it.
		field.set(cache, new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void aloSessionEndsThirtyMinutesAfterLogin() throws Exception {
		Provider context = new Provider();
		ContactFileCache cache = login(context, true);
		backdate(cache, 29 * 60 * 1000L);
		assertTrue(cache.isSessionValid(context));
		// 29 minutes passes and 30 fails, so the session ends at the thirty-minute mark, not after
		// it.
		backdate(cache, 30 * 60 * 1000L);
		assertFalse(cache.isSessionValid(context));
		assertFalse(cache.isLoggedIn());
	}

	@Test
	public void sessionWithoutAloDoesNotExpire() throws Exception {
		Provider context = new Provider();
		ContactFileCache cache = login(context, false);
		backdate(cache, 2 * 60 * 60 * 1000L);
		assertTrue(cache.isSessionValid(context));
	}
}
