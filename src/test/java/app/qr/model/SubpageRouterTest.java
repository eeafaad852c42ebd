/*
 * Passes two URLs on the local test host to SubpageRouter.isKnown. Each must be recognised and
 * start UiSubpageActivity with an extra holding the id from the URL. For a /p/ link the id is the
 * last path segment; for a /q/ link it is the q query parameter.
 */
package app.qr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;

@RunWith(RobolectricTestRunner.class)
public class SubpageRouterTest {

	@Test
	public void productUrlOpensItsProductPage() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(SubpageRouter.getInstance().isKnown(app, "http://127.0.0.1:8083/p/P-100"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(UiSubpageActivity.class.getName(), next.getComponent().getClassName());
		// The extras are checked in their string form, so the id only has to appear somewhere
		// among them; on failure the message gives the number of extras.
		assertTrue(String.valueOf(next.getExtras().keySet().size()), String.valueOf(next.getExtras()).contains("P-100"));
	}

	@Test
	public void qParameterOpensItsShortUrl() {
		Application app = RuntimeEnvironment.getApplication();
		// Here the id comes from the query rather than the path: A1B2 is the value of q.
		assertTrue(SubpageRouter.getInstance().isKnown(app, "http://127.0.0.1:8083/q/?q=A1B2"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(UiSubpageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(String.valueOf(next.getExtras().keySet().size()), String.valueOf(next.getExtras()).contains("A1B2"));
	}
}
