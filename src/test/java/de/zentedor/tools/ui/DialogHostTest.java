/*
 * Robolectric tests for three behaviours. The first checks that a DialogHost screen reads the
 * arguments of its launch request. The second checks that results reach registered listeners
 * before the screen's own handler. The third checks that
 * CsReflectedActivity.SimpleActivity.OsTransparent creates and runs the delegate class named in
 * its request. Each test builds its activity with setup(), which takes it through create, start
 * and resume before any assertion.
 */
package de.zentedor.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;

import app.data.model.ActivityHost;
import app.data.model.ResourceActivity;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHostTest {

	/**
	 * The screen's own result handler calls the base handling first. Only when the base handling
	 * does not claim a result does it record the request code and claim the result, so handled
	 * lists the codes left to the screen.
	 */
	public static final class Host extends DialogHost {
		final List<Integer> handled = new ArrayList<>();

		@Override
		protected boolean onHandleResult(int requestCode, int resultCode, IntentResult result) {
			if (super.onHandleResult(requestCode, resultCode, result)) {
				return true;
			}
			handled.add(requestCode);
			return true;
		}
	}

	/**
	 * The delegate runs the base onCreate2 before anything else, then marks itself created and
	 * sets RESULT_OK with no data. The third test reads that result back after finish.
	 */
	public static final class Delegate extends ActivityDelegate {
		boolean created = false;

		@Override
		protected void onCreate2(ResourceActivity extras) {
			super.onCreate2(extras);
			created = true;
			setResultCodeOnly(Activity.RESULT_OK);
		}
	}

	@Test
	public void theScreenReadsItsLaunchRequest() {
		// The request mixes an int key (5) and a String key ("count"). Checking both after the
		// Intent round trip shows that each kind of key survives it.
		final ActivityHost request = DialogHost.createIntent(RuntimeEnvironment.getApplication(), Host.class);
		request.putString(5, "previous");
		request.putInt("count", 3);
		final Host host = Robolectric.buildActivity(Host.class, request.toIntent()).setup().get();
		assertEquals("previous", host.getArgs().getString(5));
		// The default 0 differs from the stored 3, so a lost value would fail this check.
		assertEquals(3, host.getArgs().getInt("count", 0));
		// A fresh launch with no saved state must not count as restored.
		assertFalse(host.isRestored());
		// The lookup must reach the activity even through a ContextWrapper.
		assertSame(host, ViewUtils.getHostActivity(new ContextWrapper(host)));
	}

	@Test
	public void aResultGoesToTheListenersBeforeTheScreen() {
		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		final List<Integer> heard = new ArrayList<>();
		host.registerResultListener(new ResultListener() {
			@Override
			public boolean onResult(DialogHost activity, int requestCode, int resultCode, IntentResult data) {
				heard.add(resultCode);
				return requestCode == 7;
			}
		});
		// The listener hears RESULT_CANCELED for the null result and RESULT_OK for the empty one.
		// It claims only request 7, so only request 8 goes on to onHandleResult, giving handled ==
		// [8].
		host.notifyResult(7, null);
		host.notifyResult(8, IntentResult.createEmpty());
		assertEquals(List.of(Activity.RESULT_CANCELED, Activity.RESULT_OK), heard);
		assertEquals(List.of(8), host.handled);
	}

	@Test
	public void aReflectedActivityRunsTheDelegateOfItsRequest() {
		final ActivityHost request = CsReflectedActivity.SimpleActivity.OsTransparent.newLaunchRequest(RuntimeEnvironment.getApplication(), Delegate.class);
		final CsReflectedActivity.SimpleActivity.OsTransparent activity = Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsTransparent.class, request.toIntent()).setup().get();
		assertTrue(((Delegate) activity.getDelegate()).created);
		// The code set in onCreate2 must still be the activity's result after finish.
		activity.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
