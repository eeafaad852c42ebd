package de.zentedor.syr.connect.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;
import app.contact.sync.data.ContactFileCache;
import app.contact.sync.model.UserAccount;
import app.data.model.ActivityHost;
import app.data.model.ResourceContext;
import app.ui.subpage.ReflectedListingSubpage;
import app.ui.subpage2.BaseSubpage;

import java.io.StringReader;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.InputSource;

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
		return awaitSubpage(Robolectric.buildActivity(UiSubpageActivity.class, request).setup());
	}

	/** Waits until the page of the host that controller runs is loaded and bound on screen. */
	public static ActivityController<UiSubpageActivity> awaitSubpage(final ActivityController<UiSubpageActivity> controller) {
		await(() -> {
			final BaseSubpage subpage = controller.get().getSubpage();
			return subpage != null && subpage.getContentView() != null && subpage.getContentView().getParent() != null;
		}, "page not shown");
		return controller;
	}

	/** The intent as the started activity gets it: written to a Parcel and read back, as Android does. */
	public static Intent parceled(final Intent intent) {
		final Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * The page of the collection named collection, opened by its row in the listing of project as
	 * the search opens it for the demo user, logged in with his account stored; each intent passes
	 * through a Parcel.
	 */
	public static Activity openCollection(final String project, final String collection) throws Exception {
		final Activity listing = openListing(project);
		listingRow(listing, collection).performClick();
		return start(shadowOf(listing).getNextStartedActivity());
	}

	/** The listing of project as the search opens it for the demo user (see openCollection). */
	public static Activity openListing(final String project) throws Exception {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		final UserAccount account = new UserAccount();
		account.loadFromXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new InputSource(new StringReader("<usr id=\"1001\" n=\"demo\" usrtkn=\"tkn-1001\" alo=\"true\"/>"))).getDocumentElement());
		final ResourceContext context = new ResourceContext(home);
		ContactFileCache.getOrCreate(context).getCredentials().setLogin("demo").setPassword(home, "demo1234");
		ContactFileCache.getOrCreate(context).store(context, account);
		new ReflectedListingSubpage.Arguments(project, account).startResult(home, 1);
		return start(shadowOf(home).getNextStartedActivity());
	}

	/** The listing's row whose first line is name, once it is shown. */
	public static View listingRow(final Activity listing, final String name) {
		final View[] row = new View[1];
		await(() -> {
			final ViewGroup list = listing.findViewById(R.id.recycler_view);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
			list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
			for (int i = 0; i < list.getChildCount(); ++i) {
				if (list.getChildAt(i) instanceof TextView && ((TextView) list.getChildAt(i)).getText().toString().split("\n")[0].equals(name)) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		}, "no row " + name);
		return row[0];
	}

	/** Starts the activity of request with the intent passed through a Parcel. */
	public static Activity start(final Intent request) throws Exception {
		final Activity started = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), parceled(request)).setup().get();
		ShadowLooper.idleMainLooper();
		return started;
	}

	/**
	 * Touches row as a finger does, at the first point of its middle line outside button: down and
	 * up through the activity's window, whose views find the one hit.
	 */
	public static void touchBeside(final Activity activity, final View row, final View button) {
		final int[] at = new int[2];
		final int[] inner = new int[2];
		row.getLocationInWindow(at);
		button.getLocationInWindow(inner);
		int x = at[0];
		while (x < at[0] + row.getWidth() && button.isShown() && x >= inner[0] && x < inner[0] + button.getWidth()) {
			++x;
		}
		if (x >= at[0] + row.getWidth() || row.getHeight() == 0) {
			throw new AssertionError("no part of the row beside its button");
		}
		final float y = at[1] + row.getHeight() / 2f;
		final long down = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			final MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
			activity.dispatchTouchEvent(event);
			event.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The first view of type under view, with the text text if one is given.
	 */
	public static <V extends View> V find(final View view, final Class<V> type, final String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
				final V found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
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
