/*
 * Checks CsWheelViewActivity2 from the opener's side. startForResult queues an intent, and the
 * test builds the picker activity that intent targets. It then changes a NumberPicker, presses OK
 * and decodes the result with getResult. One test picks an index from a list of four strings. The
 * other changes the month of a date set to the 31st and checks that the day is limited to the last
 * day of the shorter month.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import app.core.wheel.WheelResult;
import app.format.ParamValue;
import app.format.field.StringField;

import de.zentedor.syr.connect.ui.activity.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CsWheelViewActivity2Test {


	@Test
	public void pickedValueGoesBackToTheOpener() {
		// A plain Activity is enough as opener, since only its queued start and the decoded result
		// are used.
		final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		CsWheelViewActivity2.startForResult(page, 7, new WheelResult().addParam(new ParamValue().add(StringField.ofArray("a", "b", "c", "d")).setIndex(1)));
		final ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		// The started intent keeps the request code given to startForResult.
		assertEquals(7, started.requestCode);

		// The picker runs in CsReflectedActivity.SimpleActivity.OsLowTransparent, so it is built
		// from that class with the queued intent.
		final Activity picker = Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsLowTransparent.class, started.intent).setup().get();
		final View root = picker.getWindow().getDecorView();
		// Screens.find returns the first NumberPicker in depth-first order.
		final NumberPicker wheel = Screens.find(root, NumberPicker.class, null);
		// setIndex(1) selects "b", so the wheel starts at value 1.
		assertEquals(1, wheel.getValue());
		// Value 3 is "d", the last of the four entries.
		wheel.setValue(3);
		// The OK button is found by the platform's own OK string.
		Screens.find(root, Button.class, picker.getString(android.R.string.ok)).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// getSelectedIndex(0) reads the index of the first parameter, the only one added.
		assertEquals(3, CsWheelViewActivity2.getResult(page, shadowOf(picker).getResultIntent()).getSelectedIndex(0));
	}

	@Test
	public void monthPickedOnTheLastDayOfALongerMonthGivesTheLastDayOfThePickedMonth() {
		final Calendar jan31 = Calendar.getInstance();
		jan31.clear();
		// clear runs first, so hour, minute and second are zero and only the date matters.
		jan31.set(2024, Calendar.JANUARY, 31);
		final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		CsWheelViewActivity2.startForResult(page, 7, new WheelResult().setDate(jan31.getTime()));
		final Activity picker = Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsLowTransparent.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
		final View root = picker.getWindow().getDecorView();
		// Day, month and year wheels; February is picked.
		final NumberPicker month = (NumberPicker) ((ViewGroup) Screens.find(root, NumberPicker.class, null).getParent()).getChildAt(1);
		// Calendar.FEBRUARY is 1, so the wheel value uses Calendar's zero-based months.
		month.setValue(Calendar.FEBRUARY);
		Screens.find(root, Button.class, picker.getString(android.R.string.ok)).performClick();
		ShadowLooper.idleMainLooper();

		final Calendar picked = Calendar.getInstance();
		picked.setTime(CsWheelViewActivity2.getResult(page, shadowOf(picker).getResultIntent()).getDate());
		assertEquals(Calendar.FEBRUARY, picked.get(Calendar.MONTH));
		// Starting from January 31 of a leap year, the day becomes February 29 instead of rolling
		// over into March.
		assertEquals(29, picked.get(Calendar.DAY_OF_MONTH));
	}
}
