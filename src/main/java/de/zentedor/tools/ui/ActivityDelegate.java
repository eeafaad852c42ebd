/*
 * Holds the page logic for a host CsReflectedActivity, which must be set through setActivity
 * before any instance member that reaches the activity is used. The page keeps a pending result
 * code and IntentResult. onCreate2 restores them from saved extras, onSaveState writes them back,
 * and the setResult... methods replace them while holding the lock on this. For a top-level page,
 * onFinish2 hands them to the activity's setResult, passing them through the ResultData helper
 * that onCreate2 created. Static helpers forward launching to DialogHost and child lookup to
 * ViewUtils, and the ...Checked lookups pass their result to ValidationException.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.resources.ids.ViewIds;
import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.DebugLog;
import app.data.model.PermissionUtils.Permission;
import app.data.model.ResourceActivity;
import app.data.model.ResourceContext;
import app.data.model.ResourceInt;
import app.data.resource.ResourceEntry;
import app.core.StringUtils;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultData;
import de.zentedor.tools.ui.support.ValidationException;
import de.zentedor.tools.ui.TransitionConfig;

import java.util.List;

/**
 * Base Class with callbacks and special helpers for concrete Activity Implementations
 * 
 */
public abstract class ActivityDelegate implements ResourceContext.ContextProvider {

	/**
	 * The same two keys are used by onSaveState to write the pending result and by onCreate2 to
	 * read it back, so both methods must keep using these keys.
	 */
	private static final int resultCodeKey = ViewIds.resultCode;
	private static final int resultIntentKey = ViewIds.resultIntent;

	public static final ResultData newHelper(Context context, IntentResult data) {
		return ResultData.fromIntent(context, data);
	}

	/**
	 * A null helper leaves the launch request unchanged.
	 */
	protected static final void applyHelperState(ActivityHost ap, ResultData helper) {
		if (helper != null)
			helper.storeIn(ap);
	}

	protected static final void startNewActivity(Context context, ActivityHost ap) {
		DialogHost.startNewActivity(context, ap);
	}

	protected static final String getActivityTag(Class<?> activityClass) {
		return DialogHost.getActivityTag(activityClass);
	}

	/**
	 * The helper state is stored in ap before DialogHost.startActivity, so the launch request
	 * already carries it when the activity is started.
	 */
	protected static final void startActivityWithHelper(Activity forActivity, int forRequestCode, ActivityHost ap, ResultData helper) {
		applyHelperState(ap, helper);
		DialogHost.startActivity(forActivity, forRequestCode, ap);
	}

	protected static final <T extends View> T findChildView(View parent, int id) {
		return ViewUtils.findViewById(parent, id);
	}

	/**
	 * The cast is unchecked because of erasure, so a view of the wrong type only fails with a
	 * ClassCastException where the caller assigns the result.
	 */
	protected static final <T extends View> T findChildViewChecked(View parent, int id) {
		View result = findChildView(parent, id);

		ValidationException.requireView(result, id);

		@SuppressWarnings("unchecked")
		T cast = (T) result;

		return cast;
	}

	private CsReflectedActivity<?> activity;

	/**
	 * resultCode stays null until a result is set, and getResultCode reports that as
	 * RESULT_CANCELED. A null resultData means the result is published with no data intent.
	 */
	private ResultData dialogHelper = null;
	private Integer resultCode = null;
	private IntentResult resultData = null;

	/**
	 * The code is stored before finish2 runs, so it is already in place when finishing starts.
	 */
	protected final void setResultCodeAndFinish(int resultCode) {
		setResultCodeOnly(resultCode);
		finish2();
	}

	protected final void setResultDataAndFinish(int resultCode, IntentResult data) {
		setResultCodeAndData(resultCode, data);
		finish2();
	}

	protected final CsReflectedActivity<?> getActivity() {
		return activity;
	}

	@SuppressWarnings("unchecked")
	public final <E extends View> E getContentView() {
		return (E) activity.getContentView();
	}

	@SuppressWarnings("unchecked")
	public final <E extends View> E getContentViewChecked() {
		E result = getContentView();
		ValidationException.requireNonNull(result);
		return result;
	}

	protected View getRootView() {
		return getContentView();
	}

	protected final int getValue(ResourceInt value) {
		return value.get(activity);
	}

	protected final ActivityHost getActivityParams() {
		return activity.getActivityParams();
	}

	protected TransitionConfig getTransitionMode() {
		return null;
	}

	/**
	 * The field is read once into a local, so the null check and the unboxing see the same value
	 * even if another thread sets a result in between.
	 */
	protected final int getResultCode() {
		Integer resultCode = this.resultCode;

		return resultCode == null ? Activity.RESULT_CANCELED : resultCode;
	}

	/**
	 * A resId of 0 yields "" without a resource lookup, because Android never uses 0 as a valid
	 * resource id. Any other id is loaded from the activity and trimmed.
	 */
	protected final String getStringOrEmpty(int resId) {
		String result;

		if (resId == 0)
			result = "";
		else
			result = StringUtils.trim(activity.getString(resId));

		return result;
	}

	/**
	 * By default the back press is decided by canCloseOnBack, which returns false unless a
	 * subclass overrides it.
	 */
	protected boolean handleBackPressed() {
		return canCloseOnBack();
	}

	protected final boolean isAlwaysShown() {
		return true;
	}

	protected final boolean isFinishing() {
		return activity.isFinishing();
	}

	protected final boolean isTopLevel() {
		return activity.isTopLevel();
	}

	/**
	 * True when the host activity was started for a result, so the caller waits for one.
	 */
	protected final boolean isResultRequested() {
		return activity.getCallingActivity() != null;
	}

	/**
	 * Whether the page must be shown as a dialog; false unless a page says so.
	 */
	public boolean isForceDialog() {
		return false;
	}

	/**
	 * Whether the page's flow is finished; by default, whether the host activity is finishing.
	 */
	public boolean isFinished() {
		return activity.isFinishing();
	}

	protected final void setTitle(int titleId) {
		activity.setTitle(titleId);
	}

	/**
	 * Until this is called, getContext returns null, and members that dereference activity throw
	 * NullPointerException.
	 */
	final void setActivity(CsReflectedActivity<?> value) {
		activity = value;
	}

	protected boolean onActivityResult(int requestCode, int resultCode, IntentResult data) {
		return false;
	}

	protected boolean isDismissable() {
		return false;
	}

	protected boolean canCloseOnBack() {
		return false;
	}

	/**
	 * Restores the pending result saved by onSaveState. Any non-null extras replace both fields,
	 * so a restored page reports the saved code instead of the default RESULT_CANCELED.
	 */
	protected void onCreate2(ResourceActivity extras) {
		if (DebugLog.enabled)
			DebugLog.log(this, "onCreate()");

		ActivityHost params = getActivityParams();

		if (extras != null) {
			resultCode = extras.getInt(resultCodeKey);
			resultData = IntentResult.of((Intent) extras.getParcelable(resultIntentKey));
		}

		// The helper is created only for top-level pages, because onFinish2 publishes a result
		// only in that case.
		boolean publishResult = isTopLevel();

		dialogHelper = publishResult ? ResultData.fromResult(getContext(), params) : null;
	}

	protected void onDestroy2() {
		if (DebugLog.enabled)
			DebugLog.log(this, "onDestroy()");
	}

	protected boolean isTransparent() {
		return false;
	}

	protected void onFinish2() {
		if (DebugLog.enabled)
			DebugLog.log(this, "onFinish()");

		if (isTopLevel()) {
			// The code and the data are read under the same lock that setResultCodeAndData holds,
			// so they form the pair that was last written together.
			synchronized (this) {
				int resultCode = getResultCode();
				IntentResult result;
				ResultData helper = dialogHelper;

				// Without a helper, the stored data is passed on unchanged. With one,
				// helper.attachTo builds the published result from the context, the code and the
				// stored data.
				if (helper == null)
					result = resultData;
				else
					result = helper.attachTo(getContext(), resultCode, resultData);

				Intent data;

				// A null result still sets the code, only with a null data intent.
				if (result == null)
					data = null;
				else
					data = result.toIntent();

				activity.setResult(resultCode, data);
			}
		}
	}

	protected void onPause3() {
		if (DebugLog.enabled)
			DebugLog.log(this, "onPause()");
	}

	protected void onRestart() {
		// do nothing
	}

	public boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean cancelled, boolean userDenied) {
		return false;
	}

	protected void onResume3() {
		if (DebugLog.enabled)
			DebugLog.log(this, "onResume()");
	}

	/**
	 * Only non-null values are written, so a page that never set a result saves nothing and keeps
	 * the RESULT_CANCELED default.
	 */
	protected void onSaveState(Bundle2 outState) {
		Integer resultCode = this.resultCode;
		if (resultCode != null)
			outState.putInt(resultCodeKey, resultCode);

		IntentResult resultData = this.resultData;
		if (resultData != null)
			outState.putParcelable(resultIntentKey, resultData.toIntent());
	}

	protected void onStart2() {
		if (DebugLog.enabled)
			DebugLog.log(this, "onStart()");
	}

	protected boolean isFullScreen() {
		return false;
	}

	protected void onStop2() {
		if (DebugLog.enabled)
			DebugLog.log(this, "onStop()");
	}

	@Override
	public final Context getContext() {
		return activity;
	}

	@Override
	public final ResourceContext getThreadSafeContext() {
		return activity.getThreadSafeContext();
	}

	protected void onLeaveHint() {
		if (DebugLog.enabled)
			DebugLog.log(this, "onUserLeaveHint()");
	}

	protected final void setRequestedOrientation(int requestedOrientation) {
		activity.applyRequestedOrientation(requestedOrientation);
	}

	protected final void runOnUi(Runnable action) {
		activity.runOnUiThread(action);
	}

	protected final void setContentLayout(int layoutResId) {
		activity.setContentView(layoutResId);
	}

	protected final void setContentView(View view) {
		activity.setContentView(view);
	}

	/**
	 * Clearing the data keeps an earlier setResultCodeAndData payload from being published
	 * together with the new code.
	 */
	protected final void setResultCodeOnly(int value) {
		synchronized (this) {
			resultCode = value;
			resultData = null;
		}
	}

	protected final <T extends ResourceEntry> T getOrAddComponent(int value, T component) {
		return activity.getOrAddComponent(value, component);
	}

	protected final void setResultCodeAndData(int resultCode, IntentResult data) {
		synchronized (this) {
			this.resultCode = resultCode;
			this.resultData = data;
		}
	}

	protected final <T extends ResourceEntry> T getOrAddComponentByName(String tag, T component) {
		return activity.getOrAddComponentByName(tag, component);
	}

	public final void setPermissionResults(int requestCode, List<Permission> results) {
		activity.setPermissionResults(requestCode, results);
	}

	protected final <E extends View> E findViewByType(Class<? extends E> viewClass) {
		return activity.findViewByType(viewClass);
	}

	/**
	 * The lookup result goes through ValidationException.requireNonNullValue before the unchecked
	 * cast to the caller's view type.
	 */
	@SuppressWarnings("unchecked")
	protected final <E extends View> E findViewByTypeChecked(Class<? extends E> viewClass) {
		return (E) ValidationException.requireNonNullValue(findViewByType(viewClass));
	}

	protected final <T extends View> T findViewById2(int id) {
		return activity.findViewById(id);
	}

	protected final <T extends View> T findViewByIdChecked(int id) {
		T result = findViewById2(id);
		ValidationException.requireView(result, id);
		return result;
	}

	/**
	 * Only logs and calls the activity's finish; the result must already have been set through the
	 * setResult... methods.
	 */
	protected final void finish2() {
		if (DebugLog.enabled)
			DebugLog.log(this, "finish()");

		activity.finish();
	}
}
