package de.zentedor.tools.fcm.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A push message delivered to the messaging service posts a notification (or none when hidden).
 * The handler of the push config (BllFcmHandler, whose notifications open MainActivity) must be
 * in the build; until then the tests are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	private static final String MAIN_ACTIVITY = "de.zentedor.syr.connect.ui.activity.MainActivity";

	@Before
	public void handlerInBuild() {
		boolean found;
		try {
			Class.forName("de.zentedor.syr.connect.fcm.bll.BllFcmHandler", false, getClass().getClassLoader());
			found = true;
		} catch (ClassNotFoundException e) {
			found = false;
		}
		assumeTrue(found);
	}

	private List<Notification> deliver(RemoteMessage message) {
		CsFcmMessagingService service = Robolectric.buildService(CsFcmMessagingService.class).create().get();
		service.onMessageReceived(message);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void messagePostsNotificationThatOpensMainActivity() {
		List<Notification> posted = deliver(new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("csN", "messages").addData("csT", "Softener").addData("csB", "Salt is low").build());
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Softener", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Salt is low", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MAIN_ACTIVITY, tap.getComponent().getClassName());
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
	}

	@Test
	public void hiddenMessagePostsNothing() {
		List<Notification> posted = deliver(new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("csT", "Softener").addData("csB", "Salt is low").addData("csF", "1").build());
		assertEquals(0, posted.size());
	}
}
