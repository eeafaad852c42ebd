package de.zentedor.syr.connect.ui.activity;

import android.app.Activity;
import android.content.Context;

import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import app.ui.subpage2.HeaderSubpage;

import de.zentedor.tools.ui.SubpageActivity;

/**
 * Hosts one HeaderSubpage; the page class travels in the launch request.
 */
public final class UiSubpageReflectionActivity extends SubpageActivity<HeaderSubpage> {

	/**
	 * A launch request for this activity; the caller adds the page's arguments, then starts it with
	 * startWith, startWithOptions or startForResult2.
	 */
	public static final ActivityHost newBuilder(Context context) {
		return createSubpageIntent(context, UiSubpageReflectionActivity.class, 1);
	}

	/**
	 * A launch request that already names the page class.
	 */
	public static final ActivityHost newBuilderFor(Context context, Class<? extends HeaderSubpage> page) {
		return newSubpageRequest(context, UiSubpageReflectionActivity.class, page);
	}

	public static final void startWith(Context context, Class<? extends HeaderSubpage> page, ActivityHost args) {
		launch(context, page, args);
	}

	/**
	 * Starts the page without arguments.
	 */
	public static final void startReflected(Context context, Class<? extends HeaderSubpage> page) {
		startWith(context, page, newBuilder(context));
	}

	/**
	 * The result comes back under the request code the resource holds for activity.
	 */
	public static final void startWithOptions(Activity activity, Class<? extends HeaderSubpage> page, ActivityHost args, ResourceInt requestCode) {
		startForResultWith(activity, page, args, requestCode);
	}

	public static final void startForResult2(Activity activity, Class<? extends HeaderSubpage> page, ActivityHost args, int requestCode) {
		startForResult(activity, page, args, requestCode);
	}

	@Override
	protected final Class<HeaderSubpage> getSubpageClass() {
		return HeaderSubpage.class;
	}
}
