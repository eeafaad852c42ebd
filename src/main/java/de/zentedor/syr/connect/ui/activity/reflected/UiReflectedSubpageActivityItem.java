package de.zentedor.syr.connect.ui.activity.reflected;

import android.content.Context;
import android.content.Intent;

import app.contact.sync.data.ContactFileCache;
import app.data.model.ActivityHost;
import app.data.model.ResourceActivity;

import de.zentedor.syr.connect.ui.activity.UiReflectedActivity;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.CsReflectedActivity;

/**
 * A page of the app shown by UiReflectedActivity. A page that requires a session closes when it
 * comes to the front without a valid login session. The back key closes a page.
 */
public abstract class UiReflectedSubpageActivityItem extends ActivityDelegate {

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

	protected final boolean hasSession() {
		return getSession().isSessionValid(this);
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
		onCreateContent(savedState);
	}

	@Override
	protected void onResume3() {
		super.onResume3();
		if (!stateRestored) {
			stateRestored = true;
			onStateRestored();
		}
		if (requiresSession() && !hasSession()) {
			finish2();
		}
	}
}
