/*
 * Hands RemoteMessage objects built in the test to the app's messaging service and reads what the
 * NotificationManager shadow recorded. deliver creates a fresh service for each message but
 * returns every notification the application has posted so far in the test, so a second call also
 * sees the first notification. The assertions show that csT becomes the notification title and csB
 * its text. A csP URL that cannot be loaded leaves a text-only notification, and csF set to "1"
 * makes the service post nothing.
 */
package de.zentedor.tools.fcm.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * A push message delivered to the messaging service posts a notification through the handler the
 * push config names (its tap opens MainActivity), or none when the message is flagged hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	/**
	 * Compared by name with the component class of the tap intent.
	 */
	private static final String MAIN_ACTIVITY = "de.zentedor.syr.connect.ui.activity.MainActivity";

	private List<Notification> deliver(RemoteMessage message) {
		// create runs onCreate before the message is handed over, as happens before a real
		// delivery.
		CsFcmMessagingService service = Robolectric.buildService(CsFcmMessagingService.class).create().get();
		service.onMessageReceived(message);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// All notifications the application has posted so far, not only those from this call.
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
		// getSavedIntent gives the intent the PendingIntent was made from, so its target can be
		// checked without sending it.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MAIN_ACTIVITY, tap.getComponent().getClassName());
		// An activity PendingIntent, so a tap launches the screen directly, not through a
		// broadcast or a service.
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
	}

	@Test
	public void eachNotificationStillOpensAfterAnotherWasTapped() throws Exception {
		deliver(new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("csN", "messages").addData("csT", "Softener").addData("csB", "Salt is low").build());
		List<Notification> posted = deliver(new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("csN", "messages").addData("csT", "Softener").addData("csB", "Regeneration done").build());
		// Two entries, so the second message did not replace the first notification.
		assertEquals(2, posted.size());
		// send throws PendingIntent.CanceledException if the intent was cancelled, which would
		// fail the test; that throw is what both sends check for.
		posted.get(0).contentIntent.send();
		// the other notification's tap must still open the app
		posted.get(1).contentIntent.send();
	}

	@Test
	public void pictureThatCannotBeLoadedLeavesTheText() throws Exception {
		List<Notification> posted = deliver(new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("csN", "messages").addData("csT", "Softener").addData("csB", "Salt is low")
				.addData("csP", "http://127.0.0.1:9/missing.png").build());
		// the picture is loaded in the background; the notification follows its failure
		for (int i = 0; i < 200 && posted.isEmpty(); i++) {
			// Up to 200 rounds of 50 ms, about ten seconds, for the picture load to fail and the
			// notification to follow.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			// Read again each round so a notification posted after the earlier read is seen.
			posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		}
		assertEquals(1, posted.size());
		assertEquals("Salt is low", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// There is no picture extra, because the failed load leaves a text-only notification.
		assertNull(posted.get(0).extras.get(Notification.EXTRA_PICTURE));
	}

	@Test
	public void hiddenMessagePostsNothing() {
		List<Notification> posted = deliver(new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("csN", "messages").addData("csT", "Softener").addData("csB", "Salt is low").addData("csF", "1").build());
		// Robolectric resets the application between tests, so no notification from another test
		// can count here.
		assertEquals(0, posted.size());
	}
}
