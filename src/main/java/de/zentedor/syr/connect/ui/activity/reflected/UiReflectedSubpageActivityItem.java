package de.zentedor.syr.connect.ui.activity.reflected;

import android.content.Context;
import android.content.Intent;

import app.contact.sync.data.ContactFileCache;
import app.data.model.ActivityHost;
import app.data.model.ResourceActivity;
import app.data.resource.ResourceEntry;
import app.ui.worker.ThreadFragment;

import de.zentedor.syr.connect.ui.activity.UiReflectedActivity;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.CsReflectedActivity;

/**
 * A page of the app shown by UiReflectedActivity. A page that requires a session closes when it
 * comes to the front without a valid login session. The back key closes a page.
 */
public abstract class UiReflectedSubpageActivityItem extends ActivityDelegate {

	/**
	 * Keeps whether the login session was valid when the page last checked it.
	 */
	public static final class SessionTracker {
		private boolean valid = false;

		/**
		 * Checks the stored session again (an expired one is logged out) and keeps the outcome.
		 */
		public final void update(UiReflectedSubpageActivityItem page) {
			this.valid = page.getSession().isSessionValid(page);
		}
	}

	private final SessionTracker sessionTracker = new SessionTracker();
	private boolean stateRestored = false;

	/**
	 * A launch request showing page in the app's delegate activity; the caller adds the page's
	 * arguments.
	 */
	public static final ActivityHost newBuilder(Context context, Class<? extends ActivityDelegate> page) {
		return CsReflectedActivity.SimpleActivity.createIntent(context, UiReflectedActivity.class, page);
	}

	/**
	 * Marks a request that replaces the pages on the screen: the pages above an already open page
	 * activity close and the request is shown in its place.
	 */
	public static final void markReflected(ActivityHost request) {
		request.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * Determines if the page needs a valid login session.
	 */
	protected abstract boolean requiresSession();

	/**
	 * The stored login session with its credentials.
	 */
	protected final ContactFileCache getSession() {
		return ContactFileCache.getOrCreate(getThreadSafeContext());
	}

	protected final SessionTracker getSessionTracker() {
		return sessionTracker;
	}

	/**
	 * Whether the session was valid when the page last checked it: on creation, on coming to the
	 * front and on each getSessionTracker().update.
	 */
	protected final boolean hasSession() {
		return sessionTracker.valid;
	}

	/**
	 * The component kept under type's name; a new one (public no-argument constructor) is kept
	 * there when there is none.
	 */
	protected final <T extends ResourceEntry> T getComponentOf(Class<T> type) {
		final String name = type.getName();
		final T kept = getActivity().findComponentByName(name);
		if (kept != null) {
			return kept;
		}
		try {
			return getOrAddComponentByName(name, type.newInstance());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create the component " + name, e);
		}
	}

	/**
	 * Drops the component kept under key; work it still runs goes on, but the page keeps no
	 * reference to it.
	 */
	protected final <T extends ResourceEntry> T removeComponent(int key) {
		return getActivity().removeComponent(key);
	}

	/**
	 * Drops the loader kept under key and stops its thread; its listeners get nothing more.
	 */
	protected final void cancelLoader(int key) {
		final ResourceEntry loader = removeComponent(key);
		if (loader instanceof ThreadFragment) {
			((ThreadFragment<?, ?>) loader).release();
		}
	}

	/**
	 * Loads the page anew: its components are dropped (their loaders stopped) and its activity is
	 * recreated with its saved state, so the page fetches its data again.
	 */
	protected final void reload() {
		for (final ResourceEntry component : getActivity().removeAllComponents()) {
			if (component instanceof ThreadFragment) {
				((ThreadFragment<?, ?>) component).release();
			}
		}
		getActivity().recreate();
	}

	/**
	 * True once the page's activity is finishing or destroyed: data that arrives late is not
	 * bound any more.
	 */
	protected final boolean isLoaded() {
		return isFinishing() || getActivity().isDestroyed();
	}

	/**
	 * Builds the page's content; savedState is null unless the page is recreated.
	 */
	protected void onCreateContent(ResourceActivity savedState) {
	}

	/**
	 * Runs once, when the views have got back their saved state (also on a first start).
	 */
	protected void onStateRestored() {
	}

	/**
	 * The back key closes the page.
	 */
	@Override
	protected boolean canCloseOnBack() {
		return true;
	}

	@Override
	protected void onCreate2(ResourceActivity savedState) {
		super.onCreate2(savedState);
		sessionTracker.update(this);
		onCreateContent(savedState);
	}

	@Override
	protected void onResume3() {
		super.onResume3();
		if (!stateRestored) {
			stateRestored = true;
			onStateRestored();
		}
		sessionTracker.update(this);
		if (requiresSession() && !hasSession()) {
			finish2();
		}
	}
}
