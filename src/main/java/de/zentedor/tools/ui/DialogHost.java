package de.zentedor.tools.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.PermissionUtils;
import app.data.model.ResourceActivity;
import app.data.model.ResourceContext;
import app.data.resource.ResourceEntry;
import app.data.resource.ResourceRegistry;
import app.model.PermissionCallback;
import de.zentedor.tools.ui.support.ActivityResultListener;
import de.zentedor.tools.ui.support.EventListener;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every screen. It reads the launch request, builds the layout through onInitLayout,
 * applies the screen's transitions, hands results and lifecycle events to registered listeners,
 * runs permission requests with callbacks and saves the state of views put under a key.
 */
public abstract class DialogHost extends Activity implements ResourceContext.ContextProvider {
	/**
	 * Launch-request key of the request code a screen was started for; onCreateContent receives it.
	 */
	private static final String requestCodeKey = "DialogHost_r";
	/**
	 * Saved-state keys: the components of ResourceActivity, the restored flag and the view states.
	 */
	private static final int componentsKey = 1;
	private static final String restoredKey = "DialogHost_s";
	private static final String viewsKey = "DialogHost_v";
	/**
	 * Duration of the slide that closes a screen on back, in milliseconds.
	 */
	private static final long SLIDE_DURATION = 200;

	private ActivityHost args = null;
	private ResourceRegistry components = null;
	private ResourceContext threadSafeContext = null;
	private boolean restored = false;
	private boolean ready = false;
	private Bundle restoredViews = null;
	private final Map<String, View> savedViews = new LinkedHashMap<String, View>();
	private final List<ResultListener> resultListeners = new CopyOnWriteArrayList<ResultListener>();
	private final List<ActivityResultListener> activityResultListeners = new CopyOnWriteArrayList<ActivityResultListener>();
	private final List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();
	private final Map<Integer, PermissionCallback> permissionCallbacks = new LinkedHashMap<Integer, PermissionCallback>();

	/**
	 * Starts the screen of request. A context that is not an activity starts it in a new task.
	 */
	public static final void launch(final Context context, final ActivityHost request) {
		startActivity(context, request.toIntent());
	}

	public static final ActivityHost createIntent(final Context context, final Class<?> target) {
		return new ActivityHost(context, target);
	}

	/**
	 * Starts the screen of request; its result comes back to activity under requestCode.
	 */
	public static final void launchForResult(final Activity activity, final int requestCode, final ActivityHost request) {
		request.putInt(requestCodeKey, requestCode);
		startActivityForResult(activity, requestCode, request.toIntent());
	}

	public static final void startForResult(final Activity activity, final int requestCode, final ActivityHost request) {
		launchForResult(activity, requestCode, request);
	}

	public static final void startActivity(final Activity activity, final int requestCode, final ActivityHost request) {
		launchForResult(activity, requestCode, request);
	}

	/**
	 * Shows an overlay screen (a dialog activity) whose result comes back under requestCode.
	 */
	public static final void showInActivity(final Activity activity, final int requestCode, final ActivityHost request) {
		launchForResult(activity, requestCode, request);
	}

	/**
	 * Shows an overlay screen without waiting for a result.
	 */
	public static final void show(final Context context, final ActivityHost request) {
		launch(context, request);
	}

	/**
	 * Starts the screen that builds and delivers a result, without a request code.
	 */
	public static final void sendResult(final Context context, final ActivityHost request) {
		launch(context, request);
	}

	/**
	 * Starts request on top of a new task, whatever context is.
	 */
	public static final void startNewActivity(final Context context, final ActivityHost request) {
		final Intent intent = request.toIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static final void startActivity(final Context context, final Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static final void startActivityForResult(final Activity activity, final int requestCode, final Intent intent) {
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The tag that names a screen class, e.g. in log output and component names.
	 */
	public static final String getActivityTag(final Class<?> activityClass) {
		return activityClass.getName();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.restored = savedInstanceState != null && savedInstanceState.getBoolean(restoredKey, true);
		this.restoredViews = savedInstanceState == null ? null : savedInstanceState.getBundle(viewsKey);
		this.args = new ActivityHost(this, this.getIntent());
		this.components = ResourceRegistry.restore(this);
		this.onCreateContent(savedInstanceState, this.getLastNonConfigurationInstance(), this.args.getInt(requestCodeKey, 0));
		this.onInitLayout(new ResourceActivity(this, savedInstanceState != null ? savedInstanceState : new Bundle(), componentsKey, restoredKey));
		if (savedInstanceState != null) {
			this.onRestoreState(new Bundle2(savedInstanceState));
		}
		this.onPrepareHost();
		this.onEnterAnimation();
		this.ready = true;
	}

	/**
	 * Receives the saved state, the components kept over a configuration change and the request code
	 * the screen was started for (0 without one). Runs before onInitLayout.
	 */
	protected void onCreateContent(final Bundle savedInstanceState, final Object retained, final int requestCode) {
	}

	/**
	 * Builds the screen's layout. activity carries the saved state.
	 */
	protected void onInitLayout(final ResourceActivity activity) {
	}

	/**
	 * Runs after onInitLayout when the screen is recreated from a saved state.
	 */
	protected void onRestoreState(final Bundle2 state) {
	}

	/**
	 * Runs when the screen has its layout: applies the screen's opening transition.
	 */
	protected void onPrepareHost() {
		final TransitionConfig config = this.getTransitionConfig();
		if (config != null) {
			config.applyEnter(this);
		}
	}

	/**
	 * Runs when the screen finishes: applies the screen's closing transition.
	 */
	protected void onFinishHost() {
		final TransitionConfig config = this.getTransitionConfig();
		if (config != null) {
			config.applyExit(this);
		}
	}

	protected void onEnterAnimation() {
	}

	protected void onExitAnimation() {
	}

	protected TransitionConfig getTransitionConfig() {
		return TransitionConfig.defaults();
	}

	/**
	 * Back closes the screen when isBackEnabled allows it: slid out to the side when canSlideBack,
	 * otherwise the platform's way.
	 */
	@Override
	public void onBackPressed() {
		if (this.isBackEnabled()) {
			final View content = this.canSlideBack() ? this.getMainContentView() : null;
			if (content == null) {
				super.onBackPressed();
			} else {
				final Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				slide.setDuration(SLIDE_DURATION);
				slide.setFillAfter(true);
				slide.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(final Animation animation) {
					}

					@Override
					public void onAnimationRepeat(final Animation animation) {
					}

					@Override
					public void onAnimationEnd(final Animation animation) {
						DialogHost.this.finish();
					}
				});
				content.startAnimation(slide);
			}
		}
	}

	/**
	 * Whether the back key closes the screen; by default while it is not closing already.
	 */
	protected boolean isBackEnabled() {
		return this.isDefaultBackEnabled();
	}

	protected final boolean isDefaultBackEnabled() {
		return !this.isFinishing();
	}

	/**
	 * Whether back slides the main content view out before the screen closes.
	 */
	protected boolean canSlideBack() {
		return true;
	}

	/**
	 * The view that holds the screen's content: the view set with setContentView.
	 */
	protected View getMainContentView() {
		final ViewGroup root = this.findViewById(android.R.id.content);
		return root != null && root.getChildCount() > 0 ? root.getChildAt(0) : null;
	}

	/**
	 * Runs before the content is exchanged, from any thread: the soft keyboard of the old content
	 * is hidden.
	 */
	protected final void prepareContentChange() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils.hideKeyboard(DialogHost.this);
			}
		});
	}

	/**
	 * Lets go of a view that leaves the screen: its animation stops and it gives up the focus and
	 * the soft keyboard.
	 */
	protected final void releaseView(final View view) {
		if (view != null) {
			view.clearAnimation();
			if (view.hasFocus()) {
				ViewUtils.hideSoftInput(view);
				view.clearFocus();
			}
		}
	}

	@Override
	public void finish() {
		this.onExitAnimation();
		super.finish();
		this.onFinishHost();
	}

	@Override
	public final Context getContext() {
		return this;
	}

	/**
	 * A context for other threads: it holds the application context, not this screen.
	 */
	@Override
	public final synchronized ResourceContext getThreadSafeContext() {
		if (this.threadSafeContext == null) {
			this.threadSafeContext = new ResourceContext(this);
		}
		return this.threadSafeContext;
	}

	/**
	 * The launch request this screen was started with.
	 */
	public final ActivityHost getArgs() {
		if (this.args == null) {
			this.args = new ActivityHost(this, this.getIntent());
		}
		return this.args;
	}

	/**
	 * True when the screen was recreated from a saved state.
	 */
	public final boolean isRestored() {
		return this.restored;
	}

	/**
	 * True once onCreate has built the layout.
	 */
	public final boolean isReady() {
		return this.ready;
	}

	/**
	 * The view's state is saved with the screen under key. On a recreated screen the state saved
	 * before is given back to the view at once.
	 */
	public final void putView(final String key, final View view) {
		if (view == null) {
			this.savedViews.remove(key);
			return;
		}
		this.savedViews.put(key, view);
		if (this.restoredViews != null) {
			final SparseArray<Parcelable> state = this.restoredViews.getSparseParcelableArray(key);
			if (state != null) {
				view.restoreHierarchyState(state);
			}
		}
	}

	/**
	 * The component kept under key; component is kept there when there is none. Components outlive
	 * the recreation of the screen, and ResourceActivity finds them again.
	 */
	public final <T extends ResourceEntry> T getOrAddComponent(final int key, final T component) {
		return this.getOrAddComponentByName(Integer.toString(key), component);
	}

	/**
	 * A fragment component that is newly kept is also added to the screen's fragments under name,
	 * so it follows the screen's lifecycle (a ThreadFragment starts its thread once added).
	 */
	public final <T extends ResourceEntry> T getOrAddComponentByName(final String name, final T component) {
		final T kept = this.components.getOrAdd(name, component);
		if (kept instanceof Fragment && !((Fragment) kept).isAdded()) {
			this.getFragmentManager().beginTransaction().add((Fragment) kept, name).commitNowAllowingStateLoss();
		}
		return kept;
	}

	public final <T extends ResourceEntry> T findComponentByName(final String name) {
		return this.components.findByName(name);
	}

	/**
	 * Drops the component kept under key and returns it; null when there was none.
	 */
	public final <T extends ResourceEntry> T removeComponent(final int key) {
		return this.components.remove(Integer.toString(key));
	}

	/**
	 * Drops every kept component and returns them.
	 */
	public final List<ResourceEntry> removeAllComponents() {
		final List<ResourceEntry> removed = new ArrayList<ResourceEntry>();
		for (final String name : new ArrayList<String>(this.components.getNames())) {
			removed.add(this.components.remove(name));
		}
		return removed;
	}

	@Override
	public final Object onRetainNonConfigurationInstance() {
		return this.components;
	}

	/**
	 * Saves the restored flag, the names of the kept components and the states of the views put
	 * under a key.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		final Bundle2 state = new Bundle2(outState);
		state.putBoolean(restoredKey, true);
		final Bundle names = new Bundle();
		for (final String name : this.components.getNames()) {
			names.putBoolean(name, true);
		}
		state.putBundle(componentsKey, names);
		if (!this.savedViews.isEmpty()) {
			final Bundle views = new Bundle();
			for (final Map.Entry<String, View> entry : this.savedViews.entrySet()) {
				final SparseArray<Parcelable> viewState = new SparseArray<Parcelable>();
				entry.getValue().saveHierarchyState(viewState);
				views.putSparseParcelableArray(entry.getKey(), viewState);
			}
			outState.putBundle(viewsKey, views);
		}
	}

	public final void registerResultListener(final ResultListener listener) {
		if (listener != null && !this.resultListeners.contains(listener)) {
			this.resultListeners.add(listener);
		}
	}

	public final void unregisterResultListener(final ResultListener listener) {
		this.resultListeners.remove(listener);
	}

	public final void addActivityResultListener(final ActivityResultListener listener) {
		if (listener != null && !this.activityResultListeners.contains(listener)) {
			this.activityResultListeners.add(listener);
		}
	}

	/**
	 * listener gets the lifecycle events of the nested EventListener types it implements.
	 */
	public final void registerEventListener(final EventListener listener) {
		if (listener != null && !this.eventListeners.contains(listener)) {
			this.eventListeners.add(listener);
		}
	}

	public final void unregisterEventListener(final EventListener listener) {
		this.eventListeners.remove(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (final EventListener listener : this.eventListeners) {
			if (listener instanceof EventListener.WidthListener) {
				((EventListener.WidthListener) listener).onWidth(this);
			}
		}
	}

	@Override
	protected void onPause() {
		for (final EventListener listener : this.eventListeners) {
			if (listener instanceof EventListener.HeightListener) {
				((EventListener.HeightListener) listener).onHeight(this);
			}
		}
		if (this.isFinishing()) {
			for (final EventListener listener : this.eventListeners) {
				if (listener instanceof EventListener.UpListener) {
					((EventListener.UpListener) listener).onUp(this);
				}
			}
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (final EventListener listener : this.eventListeners) {
			if (listener instanceof EventListener.TopListener) {
				((EventListener.TopListener) listener).onTop(this);
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		for (final EventListener listener : this.eventListeners) {
			if (listener instanceof EventListener.LeftListener) {
				((EventListener.LeftListener) listener).onLeft(this);
			}
		}
		this.onRelease();
		this.eventListeners.clear();
		this.resultListeners.clear();
		this.activityResultListeners.clear();
		this.savedViews.clear();
		super.onDestroy();
	}

	/**
	 * Runs when the screen is destroyed; subclasses end their running work here.
	 */
	protected void onRelease() {
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.handleActivityResult(requestCode, resultCode, data);
		this.onHandleResult(requestCode, resultCode, IntentResult.ofIntentWithContext(this, data));
	}

	/**
	 * Hands the raw result to the activity result listeners.
	 */
	protected void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		for (final ActivityResultListener listener : this.activityResultListeners) {
			listener.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Offers the result to the result listeners until one consumes it. Returns true when one did.
	 */
	protected boolean onHandleResult(final int requestCode, final int resultCode, final IntentResult result) {
		for (final ResultListener listener : this.resultListeners) {
			if (listener.onResult(this, requestCode, resultCode, result)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Delivers a result that no started screen sent, such as a flow given up before it started a
	 * screen: without data it counts as cancelled.
	 */
	public final void notifyResult(final int requestCode, final IntentResult result) {
		final int resultCode = result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
		this.handleActivityResult(requestCode, resultCode, result == null ? null : result.toIntent());
		this.onHandleResult(requestCode, resultCode, result);
	}

	/**
	 * Asks for permissions under requestCode; callback gets the answer. Permissions already granted
	 * are asked again, so the answer always comes from the system.
	 */
	public final void requestPermissions(final int requestCode, final PermissionCallback callback, final List<PermissionUtils.Permission> permissions) {
		final String[] names = new String[permissions == null ? 0 : permissions.size()];
		for (int i = 0; i < names.length; ++i) {
			names[i] = permissions.get(i).getPermissionName();
		}
		if (names.length == 0) {
			if (callback != null) {
				callback.onPermissionsResult(this, requestCode, names, new int[0], true, false);
			}
			return;
		}
		synchronized (this.permissionCallbacks) {
			this.permissionCallbacks.put(requestCode, callback);
		}
		this.requestPermissions(names, requestCode);
	}

	/**
	 * Runs callback at once when every permission is granted; otherwise asks for the missing ones
	 * first.
	 */
	public final void runWithPermissions(final int requestCode, final PermissionCallback callback, final PermissionUtils.Permission... permissions) {
		final List<PermissionUtils.Permission> missing = new ArrayList<PermissionUtils.Permission>();
		final String[] names = new String[permissions == null ? 0 : permissions.length];
		for (int i = 0; i < names.length; ++i) {
			names[i] = permissions[i].getPermissionName();
			if (!PermissionUtils.checkPermission(this, permissions[i], false)) {
				missing.add(permissions[i]);
			}
		}
		if (missing.isEmpty()) {
			final int[] granted = new int[names.length];
			for (int i = 0; i < granted.length; ++i) {
				granted[i] = PackageManager.PERMISSION_GRANTED;
			}
			if (callback != null) {
				callback.onPermissionsResult(this, requestCode, names, granted, true, false);
			}
		} else {
			this.requestPermissions(requestCode, callback, missing);
		}
	}

	/**
	 * The callback gets whether all permissions were granted and whether only some were.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		final PermissionCallback callback;
		synchronized (this.permissionCallbacks) {
			callback = this.permissionCallbacks.remove(requestCode);
		}
		if (callback != null) {
			int granted = 0;
			for (final int result : grantResults) {
				if (result == PackageManager.PERMISSION_GRANTED) {
					++granted;
				}
			}
			final boolean allGranted = grantResults.length > 0 && granted == grantResults.length;
			callback.onPermissionsResult(this, requestCode, permissions, grantResults, allGranted, granted > 0 && !allGranted);
		}
	}
}
