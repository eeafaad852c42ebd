package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.PermissionUtils;
import app.data.model.PermissionUtils.Permission;
import app.data.model.ResourceActivity;
import app.data.model.ResourceInt;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.List;

/**
 * An activity that shows an ActivityDelegate: the launch request names the delegate class, the
 * activity creates it and hands it its lifecycle, results, permission answers and back key.
 */
public abstract class CsReflectedActivity<D extends ActivityDelegate> extends DialogHost {
	/**
	 * Launch-request key of the delegate's class name.
	 */
	private static final String delegateKey = "CsReflectedActivity_d";

	private D delegate = null;
	private View contentView = null;

	/**
	 * Stores the delegate class in request.
	 */
	static final ActivityHost putDelegate(final ActivityHost request, final Class<? extends ActivityDelegate> delegateClass) {
		request.putString(delegateKey, delegateClass.getName());
		return request;
	}

	@Override
	protected void onCreateContent(final Bundle savedInstanceState, final Object retained, final int requestCode) {
		super.onCreateContent(savedInstanceState, retained, requestCode);
		final String className = this.getArgs().getString(delegateKey);
		try {
			@SuppressWarnings("unchecked")
			final D created = (D) Class.forName(className, true, this.getClassLoader()).newInstance();
			this.delegate = created;
		} catch (final Exception e) {
			throw new IllegalStateException("Cannot create the activity delegate " + className, e);
		}
		this.delegate.setActivity(this);
		if (this.delegate.isFullScreen()) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * The delegate gets the saved state only when the activity is recreated.
	 */
	@Override
	protected void onInitLayout(final ResourceActivity activity) {
		super.onInitLayout(activity);
		this.delegate.onCreate2(this.isRestored() ? activity : null);
	}

	/**
	 * The delegate's own transitions; without them, the defaults.
	 */
	@Override
	protected TransitionConfig getTransitionConfig() {
		final TransitionConfig config = this.delegate == null ? null : this.delegate.getTransitionMode();
		return config != null ? config : super.getTransitionConfig();
	}

	public final D getDelegate() {
		return this.delegate;
	}

	/**
	 * The launch request the delegate was started with.
	 */
	public final ActivityHost getActivityParams() {
		return this.getArgs();
	}

	/**
	 * The view the delegate set as content.
	 */
	public final View getContentView() {
		return this.contentView;
	}

	/**
	 * False for an activity embedded in another one.
	 */
	public final boolean isTopLevel() {
		return !this.isChild();
	}

	/**
	 * Builds the page anew: the activity is recreated and the delegate gets the state it saved.
	 */
	public final void restartPage() {
		this.recreate();
	}

	public final void applyRequestedOrientation(final int requestedOrientation) {
		this.setRequestedOrientation(requestedOrientation);
	}

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);
		final ViewGroup root = this.findViewById(android.R.id.content);
		this.contentView = root != null && root.getChildCount() > 0 ? root.getChildAt(0) : null;
	}

	@Override
	public void setContentView(final View view) {
		super.setContentView(view);
		this.contentView = view;
	}

	/**
	 * Asks the system for permissions under requestCode; the delegate gets the answer in
	 * onPermissionsResult.
	 */
	public final void setPermissionResults(final int requestCode, final List<Permission> permissions) {
		final String[] names = new String[permissions == null ? 0 : permissions.size()];
		for (int i = 0; i < names.length; ++i) {
			names[i] = permissions.get(i).getPermissionName();
		}
		this.requestPermissions(names, requestCode);
	}

	/**
	 * The first view of type in the content, depth first; null when there is none.
	 */
	public final <E extends View> E findViewByType(final Class<? extends E> viewClass) {
		return findViewByType(this.findViewById(android.R.id.content), viewClass);
	}

	private static final <E extends View> E findViewByType(final View view, final Class<? extends E> viewClass) {
		if (view == null) {
			return null;
		}
		if (viewClass.isInstance(view)) {
			return viewClass.cast(view);
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0, n = group.getChildCount(); i < n; ++i) {
				final E found = findViewByType(group.getChildAt(i), viewClass);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.delegate.onStart2();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.delegate.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.delegate.onResume3();
	}

	@Override
	protected void onPause() {
		this.delegate.onPause3();
		super.onPause();
	}

	@Override
	protected void onStop() {
		this.delegate.onStop2();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		this.delegate.onDestroy2();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		final Bundle2 state = new Bundle2(outState);
		this.delegate.onSaveState(state);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		this.delegate.onLeaveHint();
	}

	/**
	 * The delegate publishes its result before the activity closes.
	 */
	@Override
	public void finish() {
		if (this.delegate != null && !this.isFinishing()) {
			this.delegate.onFinish2();
		}
		super.finish();
	}

	/**
	 * Back closes the activity only when the delegate allows it.
	 */
	@Override
	public void onBackPressed() {
		if (this.delegate.handleBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * The delegate sees the result first; the listeners and onHandleResult get what it leaves.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (!this.delegate.onActivityResult(requestCode, resultCode, IntentResult.ofIntentWithContext(this, data))) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The delegate gets whether the request was cancelled (the system answers with no results) and
	 * whether the user denied a permission for good (denied, and the system shows no rationale for it
	 * any more).
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		final boolean cancelled = grantResults.length == 0;
		final List<String> denied = PermissionUtils.getDenied(permissions, grantResults);
		final boolean userDenied = !cancelled && denied != null && PermissionUtils.isPermanentlyDenied(this, denied);
		this.delegate.onPermissionsResult(requestCode, permissions, grantResults, cancelled, userDenied);
	}

	/**
	 * The opaque activity for delegates; its nested activities are translucent.
	 */
	public static class SimpleActivity extends CsReflectedActivity<ActivityDelegate> {

		/**
		 * A request for activityClass showing delegateClass.
		 */
		public static final ActivityHost createIntent(final Context context, final Class<? extends SimpleActivity> activityClass, final Class<? extends ActivityDelegate> delegateClass) {
			return putDelegate(new ActivityHost(context, activityClass), delegateClass);
		}

		/**
		 * Starts request, an activity request from createIntent or new ActivityHost, showing
		 * delegateClass.
		 */
		public static final void start(final Context context, final Class<? extends ActivityDelegate> delegateClass, final ActivityHost request) {
			DialogHost.launch(context, putDelegate(request, delegateClass));
		}

		public static final void startForResult(final Activity activity, final Class<? extends ActivityDelegate> delegateClass, final int requestCode, final ActivityHost request) {
			DialogHost.launchForResult(activity, requestCode, putDelegate(request, delegateClass));
		}

		/**
		 * The request code is the value requestCode holds for activity.
		 */
		public static final void startForResult(final Activity activity, final Class<? extends ActivityDelegate> delegateClass, final ResourceInt requestCode, final ActivityHost request) {
			startForResult(activity, delegateClass, ResourceInt.resolve(requestCode, activity), request);
		}

		/**
		 * Declared with a translucent theme: the screen below stays visible.
		 */
		public static final class OsTransparent extends SimpleActivity {
			public static final ActivityHost newLaunchRequest(final Context context, final Class<? extends ActivityDelegate> delegateClass) {
				return createIntent(context, OsTransparent.class, delegateClass);
			}
		}

		/**
		 * Declared with a translucent theme that dims the screen below.
		 */
		public static final class OsLowTransparent extends SimpleActivity {
			public static final ActivityHost newLaunchRequest(final Context context, final Class<? extends ActivityDelegate> delegateClass) {
				return createIntent(context, OsLowTransparent.class, delegateClass);
			}
		}
	}

	/**
	 * A delegate that the back key closes.
	 */
	public static abstract class ActivityBase extends ActivityDelegate {
		@Override
		protected boolean canCloseOnBack() {
			return true;
		}
	}

	/**
	 * A delegate built in onCreate, with onResume and onPause as its visible-state hooks.
	 */
	public static abstract class Delegate extends ActivityDelegate {
		@Override
		protected final void onCreate2(final ResourceActivity savedState) {
			super.onCreate2(savedState);
			this.onCreate(savedState);
		}

		/**
		 * Builds the page; savedState is null on a fresh start. Pages override it and call super.
		 */
		protected void onCreate(ResourceActivity savedState) {
		}

		@Override
		protected final void onResume3() {
			super.onResume3();
			this.onResume();
		}

		@Override
		protected final void onPause3() {
			this.onPause();
			super.onPause3();
		}

		protected void onResume() {
		}

		protected void onPause() {
		}
	}

	/**
	 * A delegate showing one page of a flow; the back key closes it.
	 */
	public static abstract class Page extends ActivityBase {
	}
}
