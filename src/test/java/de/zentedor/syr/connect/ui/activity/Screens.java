package de.zentedor.syr.connect.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;
import app.data.model.ActivityHost;
import app.ui.subpage2.BaseSubpage;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens screens the way the user does: the menu, one of its rows, and a subpage once it is bound.
 */
public final class Screens {

	private Screens() {
	}

	/** The menu, opened from a screen of the class previous. */
	public static UiMainpageMenuActivity openMenu(final String previous) {
		final ActivityHost request = new ActivityHost(RuntimeEnvironment.getApplication(), UiMainpageMenuActivity.class);
		request.putString(R.id.menu_previous_class, previous);
		final UiMainpageMenuActivity menu = Robolectric.buildActivity(UiMainpageMenuActivity.class, request.toIntent()).setup().get();
		ShadowLooper.idleMainLooper();
		return menu;
	}

	/** The menu row labelled textId, once the list is laid out. */
	public static View menuRow(final UiMainpageMenuActivity menu, final int textId) {
		final ViewGroup list = menu.findViewById(R.id.menu_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		final String text = menu.getString(textId);
		for (int i = 0; i < list.getChildCount(); ++i) {
			final View row = list.getChildAt(i);
			if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no menu row " + text);
	}

	/** Starts the page host with request and waits until its page is loaded and bound on screen. */
	public static ActivityController<UiSubpageActivity> showSubpage(final Intent request) {
		final ActivityController<UiSubpageActivity> controller = Robolectric.buildActivity(UiSubpageActivity.class, request).setup();
		await(() -> {
			final BaseSubpage subpage = controller.get().getSubpage();
			return subpage != null && subpage.getContentView() != null && subpage.getContentView().getParent() != null;
		}, "page not shown");
		return controller;
	}

	/** Runs the main looper until done holds; fails after five seconds. */
	public static void await(final BooleanSupplier done, final String failure) {
		for (int i = 0; i < 500; ++i) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError(failure);
	}
}
