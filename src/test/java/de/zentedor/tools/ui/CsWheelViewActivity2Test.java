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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CsWheelViewActivity2Test {

	private static <V extends View> V find(View view, Class<V> type, String text) {
		if (type.isInstance(view) && ((text == null) || text.equals(((Button) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final V found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void pickedValueGoesBackToTheOpener() {
		final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		CsWheelViewActivity2.startForResult(page, 7, new WheelResult().addParam(new ParamValue().add(StringField.ofArray("a", "b", "c", "d")).setIndex(1)));
		final ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);

		final Activity picker = Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsLowTransparent.class, started.intent).setup().get();
		final View root = picker.getWindow().getDecorView();
		final NumberPicker wheel = find(root, NumberPicker.class, null);
		assertEquals(1, wheel.getValue());
		wheel.setValue(3);
		find(root, Button.class, picker.getString(android.R.string.ok)).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(3, CsWheelViewActivity2.getResult(page, shadowOf(picker).getResultIntent()).getSelectedIndex(0));
	}
}
