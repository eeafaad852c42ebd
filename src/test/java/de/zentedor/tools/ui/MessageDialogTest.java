/*
 * Shows a MessageDialog with OK and Cancel on a plain Activity, presses Cancel, and checks that
 * the callback receives drNegative.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

	@Test
	public void pressedButtonIsTheResult() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AtomicReference<DialogResult> result = new AtomicReference<>();
		new MessageDialog().setMessage("Delete?").withPositiveButton(android.R.string.ok).withNegativeButton(android.R.string.cancel)
				.show(activity, (dialog, button) -> result.set(button));
		// Idles the main looper so work posted by show runs before the latest AlertDialog is
		// looked up.
		ShadowLooper.idleMainLooper();

		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles again so the click's handling has run before the result is read.
		ShadowLooper.idleMainLooper();

		assertEquals(DialogResult.drNegative, result.get());
	}
}
