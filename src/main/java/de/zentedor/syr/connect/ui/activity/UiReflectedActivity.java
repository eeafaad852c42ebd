package de.zentedor.syr.connect.ui.activity;

import de.zentedor.tools.ui.CsReflectedActivity;

/**
 * Activity delegate host in the app's own look; the manifest gives it the app theme.
 */
public class UiReflectedActivity extends CsReflectedActivity.SimpleActivity {

	/**
	 * Declared with the app's translucent theme that dims the screen below.
	 */
	public static final class AppLowTransparent extends UiReflectedActivity {
	}
}
