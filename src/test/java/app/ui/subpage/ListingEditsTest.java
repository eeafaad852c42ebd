/*
 * Drives the listing screens through Robolectric against ConnectService on port 8081. Each screen
 * flow is a chain of activities started for a result. edit and answer hold the shared steps: take
 * the opener's next request, start it, act on its AlertDialog, then hand the finished activity's
 * result code and intent to the opener's onActivityResult. After that they idle the main looper so
 * the opener's follow-up runs. The area test needs no screen; it checks one node's description.
 */
package app.ui.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.device.DeviceInfoNode;
import app.resources.ids.ViewIds;
import de.zentedor.syr.connect.ui.activity.Screens;
import stub.service.ConnectService;

/**
 * The listing's edits as the user makes them, answered by the service stand-in: a collection
 * renamed, an area's value typed in the read-only listing, a device added by its code.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingEditsTest {

	@Before
	public void startService() throws Exception {
		// INTERNET is granted in the shadow application before any screen makes its requests to
		// the service.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ConnectService.start(8081);
	}

	@After
	public void stopService() {
		ConnectService.stop();
	}

	@Test
	public void renamedCollectionIsListedUnderItsNewName() throws Exception {
		final Activity listing = Screens.openListing("P-200");
		// The long click makes the listing start its edit dialog for a result. edit picks that
		// request up and returns the old name, which must still be the original.
		Screens.listingRow(listing, "Hot water").performLongClick();
		assertEquals("Hot water", edit(listing, "Hot water 2"));
		// Looking up the row under the new name is the check here; the returned view is not used.
		Screens.listingRow(listing, "Hot water 2");
	}

	@Test
	public void areaValueTypedInTheReadOnlyListingIsKeptByTheService() throws Exception {
		final Activity listing = Screens.openListing("P-100");
		Screens.listingRow(listing, "Basement");
		// The read-only listing is started with a plain startActivity, so it is taken from
		// getNextStartedActivity rather than from the for-result queue.
		listing.findViewById(ViewIds.favorite_button).performClick();
		final Activity readOnly = Screens.start(shadowOf(listing).getNextStartedActivity());
		Screens.listingRow(readOnly, "Staff room").performClick();
		assertEquals("Key box 1", edit(readOnly, "Key box 2"));
		// the row is bound to the tree the service answered
		Screens.listingRow(readOnly, "Staff room").performClick();
		Screens.start(shadowOf(readOnly).getNextStartedActivityForResult().intent);
		assertEquals("Key box 2", Screens.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class, null).getText().toString());
	}

	@Test
	public void areaWithoutAThirdAddressLineShowsItsAddress() {
		final DeviceInfoNode area = DeviceInfoNode.createDefault();
		area.getData().name = "Boiler room";
		area.getData().addressLine1 = "Main Street 1";
		assertTrue(area.getDescription(RuntimeEnvironment.getApplication()).contains("Main Street 1"));
	}

	@Test
	public void deviceAddedByItsCodeIsListedInItsCollection() throws Exception {
		final Activity listing = Screens.openListing("P-200");
		Screens.listingRow(listing, "Filter");
		// From here each page is started for a result and answered only at the end, innermost
		// first: the send request, then transfer, then the code page.
		listing.findViewById(ViewIds.popup_anchor).performClick();
		final ShadowActivity.IntentForResult codeRequest = shadowOf(listing).getNextStartedActivityForResult();
		final Activity codePage = Screens.start(codeRequest.intent);
		Screens.await(() -> codePage.findViewById(ViewIds.editCode) != null, "code page not shown");
		// The code is appended one character at a time, like typing, rather than set in one call.
		for (final char key : "reg-4711".toCharArray()) {
			((EditText) codePage.findViewById(ViewIds.editCode)).append(String.valueOf(key));
		}
		codePage.findViewById(ViewIds.buttonSave).performClick();
		final ShadowActivity.IntentForResult transferRequest = shadowOf(codePage).getNextStartedActivityForResult();
		final Activity transfer = Screens.start(transferRequest.intent);
		// the code's device is looked up; the first collection offered is Filter (C-7)
		Screens.await(() -> transfer.findViewById(ViewIds.buttonPick) != null && ((TextView) transfer.findViewById(ViewIds.buttonPick)).getText().toString().endsWith(": Filter"), "transfer page not shown");
		((EditText) transfer.findViewById(ViewIds.editDescription)).setText("Kitchen softener");
		transfer.findViewById(ViewIds.buttonSend).performClick();
		final ShadowActivity.IntentForResult send = shadowOf(transfer).getNextStartedActivityForResult();
		final Activity sending = Screens.start(send.intent);
		// The sending activity finishes once the service has answered; only then are its result
		// code and intent there to hand back.
		Screens.await(sending::isFinishing, "request not answered");
		answer(transfer, send, sending);
		answer(codePage, transferRequest, transfer);
		answer(listing, codeRequest, codePage);
		// The Filter row's text is matched exactly, so an extra or missing line in the row fails
		// the wait.
		Screens.await(() -> ((TextView) Screens.listingRow(listing, "Filter")).getText().toString().equals("Filter\nSN-0008\nSN4711"), "device not listed");
	}

	/**
	 * Types text over the field of the edit dialog the listing opened, applies it and hands the
	 * request's answer back to the listing; returns the field's text before.
	 */
	private static String edit(final Activity listing, final String text) throws Exception {
		// The listing must already have started its edit request. The dialog activity shows an
		// AlertDialog, and Screens.find locates the EditText holding the current value.
		final ShadowActivity.IntentForResult ask = shadowOf(listing).getNextStartedActivityForResult();
		final Activity dialog = Screens.start(ask.intent);
		final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		final EditText field = Screens.find(shown.getWindow().getDecorView(), EditText.class, null);
		final String before = field.getText().toString();
		field.setText(text);
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		answer(listing, ask, dialog);
		// Handing the dialog's result back makes the listing start a second request that sends the
		// change; that request must finish with RESULT_OK.
		final ShadowActivity.IntentForResult send = shadowOf(listing).getNextStartedActivityForResult();
		final Activity sending = Screens.start(send.intent);
		Screens.await(sending::isFinishing, "request not answered");
		assertEquals(Activity.RESULT_OK, shadowOf(sending).getResultCode());
		answer(listing, send, sending);
		return before;
	}

	/** Hands the result of the finished activity started to the opener under its request code. */
	private static void answer(final Activity opener, final ShadowActivity.IntentForResult request, final Activity started) {
		// The result code and intent are read from the started activity's shadow. Idling
		// afterwards lets the opener's follow-up on the main looper run before the caller goes on.
		shadowOf(opener).callOnActivityResult(request.requestCode, shadowOf(started).getResultCode(), Screens.parceled(shadowOf(started).getResultIntent()));
		ShadowLooper.idleMainLooper();
	}
}
