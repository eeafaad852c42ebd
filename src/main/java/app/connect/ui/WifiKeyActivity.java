package app.connect.ui;

import android.annotation.SuppressLint;
import android.app.Activity;

import app.core.Polling;
import app.core.storage.Consumer;
import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.ResourceActivity;
import app.data.model.ResourceInt;
import app.data.resource.ResourceRegistry;
import app.device.config.CommandBatch;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.worker.SimpleResultFragment;

import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.support.IntentResult;

/**
 * Runs the command batch from BaseFlowActivity, then a reconnect task, then polls until done and
 * asks the device whether it joined the network. The state field records the current stage: 0
 * batch, 1 reconnect, 2 polling. Any other value finishes.
 */
public final class WifiKeyActivity extends BaseFlowActivity implements Consumer<Object>, Polling.PollRequest.PollCallback {

	private static final int LOADER_ID = ViewIds.items;
	private static final int SESSION_LOADER_ID = ViewIds.scan_result;
	private static final int STATUS_LOADER_ID = ViewIds.status;

	private static final int KEY_STATE = ViewIds.state;
	private static final int KEY_NAME = ViewIds.name;

	private SimpleResultFragment<?, ?> wifiLoader = null;
	private Polling.PollRequest sessionLoader = null;
	private SimpleResultFragment<?, ?> statusLoader = null;
	private int state = 0;

	// A typed extract method
	final static String getName(IntentResult intentResult) {
		if (intentResult == null) {
			return null;
		} else {
			return intentResult.getString(KEY_NAME);
		}
	}

	/**
	 * The name given at launch is returned on every outcome so the caller knows which SSID was
	 * checked. This method does not finish the activity.
	 */
	private void finishWithName(int status) {
		IntentResult intentResult = IntentResult.createEmpty();
		intentResult.putString(KEY_NAME, getActivityParams().getString(KEY_NAME));
		setResultCodeAndData(status, intentResult);
	}

	final static void launch(Activity activity, ResourceInt requestCode, CommandBatch batch, String name) {
		ActivityHost intent = BaseFlowActivity.createIntent(activity, batch, false);
		intent.putString(KEY_NAME, name);
		CsReflectedActivity.SimpleActivity.startForResult(activity, WifiKeyActivity.class, requestCode, intent);
	}

	/**
	 * Intermediate poll updates are ignored; only onPollFinished matters.
	 */
	@Override
	public final void onPollUpdate(Object loader) {
	}

	@Override
	final void applyTitle() {
		setTitle(ViewIds2.wifi_key_title);
	}

	@Override
	@SuppressLint("MissingPermission")
	final void onReadyChanged(boolean ready) {
		// The state is set before the ready check, so even a not-ready outcome is not resumed as
		// stage 0.
		state = 1;
		if (!ready) {
			finish2();
		} else {
			if (wifiLoader == null) {
				wifiLoader = getOrAddComponent(LOADER_ID, SimpleResultFragment.ofCallback(ReconnectTask.create(getThreadSafeContext())));
				wifiLoader.addListener(this);
				wifiLoader.start();
			}
		}
	}

	@SuppressLint("MissingPermission")
	@Override
	protected final void onCreate2(ResourceActivity savedInstanceState) {
		super.onCreate2(savedInstanceState);

		// On a fresh start the result is preset to RESULT_CANCELED with the name. A restore keeps
		// the stage from onSaveState.
		if (savedInstanceState != null) {
			state = savedInstanceState.getInt(KEY_STATE, state);
		} else {
			if (isResultRequested()) {
				finishWithName(Activity.RESULT_CANCELED);
			}
		}
		ResourceRegistry restoredState = (savedInstanceState == null) ? null : savedInstanceState.getRegistry();
		if (restoredState != null) {
			wifiLoader = (SimpleResultFragment<?, ?>) restoredState.find(LOADER_ID);
			sessionLoader = (Polling.PollRequest) restoredState.find(SESSION_LOADER_ID);
		}
		// After recreation, only the loader for the saved stage is restarted. If that loader was
		// not restored, nothing runs.
		if (state == 0) {
			initLoadTask();
			if (loadTask == null) {
				return;
			}
			loadTask.addListener(this);
			loadTask.start();
		} else if (state == 1) {
			if (wifiLoader == null) {
				return;
			}
			wifiLoader.addListener(this);
			wifiLoader.start();
		} else if (state == 2) {
			if (sessionLoader == null) {
				return;
			}
			sessionLoader.addListener(this);
			sessionLoader.start2();
		} else {
			finish2();
		}
	}

	@Override
	public final void accept(Object loader) {
		if (loader == wifiLoader) {
			state = 2;
			// No reconnect data ends the flow with the preset cancelled result.
			if (wifiLoader.getData() == null) {
				finish2();
			} else {
				// register the polling loader and start it
				if (sessionLoader == null) {
					// Polls once every 1000 ms until the poll request reports finished.
					Polling.PollInterval polling = new Polling.PollInterval(1000L).build();
					sessionLoader = getOrAddComponent(SESSION_LOADER_ID, new Polling.PollRequest().setInterval(polling));
					sessionLoader.addListener(this);
					sessionLoader.start2();
				}
			}
		} else if (loader == statusLoader) {
			// OK only when the device reports that it joined the network; the query reports on
			// its own thread.
			runOnUi(() -> {
				if (statusLoader.getData() != null && isResultRequested()) {
					finishWithName(Activity.RESULT_OK);
				}
				finish2();
			});
		} else {
			// Other loaders, such as the batch load task, are handled by the base class.
			super.accept(loader);
		}
	}

	@Override
	protected final void onSaveState(Bundle2 outState) {
		super.onSaveState(outState);
		outState.putInt(KEY_STATE, state);
	}

	/**
	 * The end of the poll asks the device for its Wi-Fi state (get/WFS).
	 */
	@Override
	public final void onPollFinished(Object loader) {
		if (statusLoader == null) {
			statusLoader = getOrAddComponent(STATUS_LOADER_ID, SimpleResultFragment.ofCallback(sessionProvider.createStatusRequest(getThreadSafeContext())));
			statusLoader.addListener(this);
			statusLoader.start();
		}
	}
}
