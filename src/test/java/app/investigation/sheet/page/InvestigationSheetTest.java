/*
 * Drives the report sheet screens under Robolectric, where started activities are not launched on
 * their own. Each step takes the next started intent and builds the page from it through the
 * Screens helpers. openSheet goes from the main menu through its chooser to one sheet, pick runs a
 * number picker by hand and hands its result back, and type sends key events. The tests enter
 * values on sub-pages and then do one of three checks. They reopen or recreate the pages and
 * expect the values again, or read them from ReportPageBuilder's frame, or find them as Tj text in
 * the PDF that ShadowPdfDocument writes.
 */
package app.investigation.sheet.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.R;
import app.heating.options.BuildingType;
import app.print.text.ShadowPdfDocument;
import app.report.page.ReportPageBuilder;
import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShBuildingDetailsSelectorView;
import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShTappingElementView;
import de.zentedor.syr.connect.ui.activity.Screens;
import de.zentedor.syr.connect.ui.activity.UiMainpageMenuActivity;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsReflectedActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The report sheets, opened from the menu's investigation sheets entry: what is entered on their
 * pages ends up in the sheet's data and its PDF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class InvestigationSheetTest {

	/** FileProvider keeps its roots for the whole process, but each test has its own storage folder. */
	@org.junit.Before
	public void forgetFileProviderRoots() throws Exception {
		// The field is private and static, hence the reflection; clearing the map makes the next
		// FileProvider use read its roots again for this test's folder.
		final java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	/**
	 * Fills the title and the first contact, generates the report and reads the written PDF back
	 * to search it for the entered texts.
	 */
	@Test
	public void filledInvestigationSheetGivesAPdfWithTheEnteredValues() throws Exception {
		// The sheet is written to the app's folder on the external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final UiSubpageActivity sheet = openSheet(0).get();
		((CsEditText) sheet.findViewById(R.id.REPORT_INPUT)).setText("Hall 7 survey");
		sheet.findViewById(R.id.REPORT_OPTION_ONE).performClick();
		// The option click only records a started intent; showSubpage builds the contacts page
		// from it.
		final ActivityController<UiSubpageActivity> contacts = Screens.showSubpage(shadowOf(sheet).getNextStartedActivity());
		final View first = contacts.get().findViewById(R.id.inv_sh_contact_1);
		((CsEditText) first.findViewById(R.id.contact_person_last_name)).setText("Mustermann GmbH");
		((CsEditText) first.findViewById(R.id.contact_person_first_name)).setText("Erika");
		// The contacts page is taken to the end of its lifecycle before generating, so the names
		// it holds are expected in the PDF only after the page is gone.
		contacts.pause().stop().destroy();

		sheet.findViewById(R.id.GENERATE_REPORT_BUTTON).performClick();
		final Intent request = shadowOf(sheet).getNextStartedActivity();
		// The generate button records an intent naming an activity class; that class is loaded and
		// built with the intent so its work runs inside the test.
		final Activity dialog = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
		// Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper so
		// posted work and results are delivered, until the dialog finishes.
		for (int i = 0; i < 500 && !dialog.isFinishing(); ++i) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// If the loop ran out before the dialog finished, this result code check is where the test
		// fails.
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// The written file is opened in a viewer.
		final Intent viewer = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		final File file = new File(dialog.getExternalFilesDir(null), "investigation_sheets/report.pdf");
		// ISO-8859-1 maps each byte to one char, so the file's binary-free text can be searched as
		// a plain string.
		final String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertTrue(pdf.startsWith("%PDF-"));
		// ShadowPdfDocument writes each drawn line as (text) Tj and escapes parentheses and
		// backslashes, so these plain matches hold only for texts without those characters.
		assertTrue(pdf.contains("(Hall 7 survey) Tj"));
		assertTrue(pdf.contains("(Erika) Tj"));
		assertTrue(pdf.contains("(Mustermann GmbH) Tj"));
	}

	/**
	 * Picks building type code 3 and types 3.5 as the untreated amount. Then it expects the type
	 * in the frame's getPaper and as the button's label, and the amount in the frame's getScale.
	 */
	@Test
	public void pickerChoiceLandsInTheInvestigationSheet() {
		final UiSubpageActivity sheet = openSheet(0).get();
		sheet.findViewById(R.id.REPORT_OPTION_TWO).performClick();
		final UiSubpageActivity details = Screens.showSubpage(shadowOf(sheet).getNextStartedActivity()).get();
		pick(details, R.id.inv_sh_bd_buwt_treatment, 3);
		// A decimal amount typed over the field's 0 is kept as it was entered.
		final EditText amount = ((UiInvShBuildingDetailsSelectorView) details.findViewById(R.id.inv_sh_bd_buwt_untreated_amount)).valueEdit;
		// selectAll makes the typed keys replace the field's content; without it the digits would
		// be inserted beside the existing 0.
		amount.selectAll();
		type(amount, "3.5");
		assertEquals("3.5", amount.getText().toString());

		// The picker wheel value 3 is the code, so fromCode(3) gives the type expected on the
		// frame and as label text.
		final BuildingType picked = BuildingType.fromCode(3);
		assertEquals(picked, ReportPageBuilder.getInstance().getFrame().getPaper());
		assertTrue(Screens.find(details.findViewById(R.id.inv_sh_bd_buwt_treatment), TextView.class, picked.getLabel(details)) != null);
		// Delta 0: 3.5 is exact in binary floating point, so the typed amount must arrive
		// unchanged.
		assertEquals(3.5, ReportPageBuilder.getInstance().getFrame().getScale(), 0);
	}

	@Test
	public void pickedSoftenerTypeShowsOnTheWaterSofteningSheet() {
		// Opens the second sheet, picks 1 for water hardness and 7 for the softener type, and
		// expects a text of 7 under the softener button.
		final UiSubpageActivity sheet = openSheet(1).get();
		sheet.findViewById(R.id.apartment_house_row).performClick();
		final UiSubpageActivity object = Screens.showSubpage(shadowOf(sheet).getNextStartedActivity()).get();
		// The second building type is the one with a softener.
		pick(object, R.id.WATER_HARDNESS_BUTTON, 1);
		pick(object, R.id.SOFTENER_TYPE_BUTTON, 7);
		assertTrue(Screens.find(object.findViewById(R.id.SOFTENER_TYPE_BUTTON), TextView.class, "7") != null);
	}

	/**
	 * Each page is destroyed and then opened again from the same row. The reopened page must show
	 * the earlier values, so they have to be kept outside the destroyed activity.
	 */
	@Test
	public void waterSofteningPagesKeepWhatWasEnteredWhenReopened() {
		final UiSubpageActivity sheet = openSheet(1).get();
		sheet.findViewById(R.id.family_house_row).performClick();
		ActivityController<UiSubpageActivity> contact = Screens.showSubpage(shadowOf(sheet).getNextStartedActivity());
		((CsEditText) contact.get().findViewById(R.id.last_name_field)).setText("Schmidt");
		((CsEditText) contact.get().findViewById(R.id.phone_field)).setText("0711 4711");
		((CsEditText) contact.get().findViewById(R.id.alt_name_field)).setText("Hausmeister");
		final View company = contact.get().findViewById(R.id.contact_person_view);
		((CsEditText) company.findViewById(R.id.contact_person_last_name)).setText("Werk Nord");
		// The page is destroyed before the row is clicked again, so the values read below cannot
		// come from the old views.
		contact.pause().stop().destroy();

		sheet.findViewById(R.id.family_house_row).performClick();
		contact = Screens.showSubpage(shadowOf(sheet).getNextStartedActivity());
		assertEquals("Schmidt", ((CsEditText) contact.get().findViewById(R.id.last_name_field)).getTextValue());
		assertEquals("0711 4711", ((CsEditText) contact.get().findViewById(R.id.phone_field)).getTextValue());
		assertEquals("Hausmeister", ((CsEditText) contact.get().findViewById(R.id.alt_name_field)).getTextValue());
		assertEquals("Werk Nord", ((CsEditText) contact.get().findViewById(R.id.contact_person_view).findViewById(R.id.contact_person_last_name)).getTextValue());

		sheet.findViewById(R.id.sport_house_row).performClick();
		ActivityController<UiSubpageActivity> extraction = Screens.showSubpage(shadowOf(sheet).getNextStartedActivity());
		// The tapping value is typed key by key rather than set, so it passes through the field's
		// key handling before being read back as a number.
		type(((UiInvShTappingElementView) extraction.get().findViewById(R.id.family_house_tapping)).valueEdit, "12");
		extraction.pause().stop().destroy();
		sheet.findViewById(R.id.sport_house_row).performClick();
		extraction = Screens.showSubpage(shadowOf(sheet).getNextStartedActivity());
		assertEquals(12, ((UiInvShTappingElementView) extraction.get().findViewById(R.id.family_house_tapping)).valueEdit.getIntValue());
	}

	/**
	 * recreate destroys the activity and builds it anew from its saved state. awaitSubpage gets
	 * the rebuilt page, and idling lets queued restore work finish before the title is read.
	 */
	@Test
	public void investigationSheetKeepsItsTitleWhenItsPageIsRecreated() {
		final ActivityController<UiSubpageActivity> sheet = openSheet(0);
		((CsEditText) sheet.get().findViewById(R.id.REPORT_INPUT)).setText("Hall 7 survey");
		// As on turning the device: the page is destroyed and built anew.
		final UiSubpageActivity page = Screens.awaitSubpage(sheet.recreate()).get();
		ShadowLooper.idleMainLooper();
		assertEquals("Hall 7 survey", ((CsEditText) page.findViewById(R.id.REPORT_INPUT)).getTextValue());
	}

	@Test
	public void waterSofteningSheetKeepsItsPagesWhenItsPageIsRecreated() {
		final ActivityController<UiSubpageActivity> sheet = openSheet(1);
		sheet.get().findViewById(R.id.family_house_row).performClick();
		ActivityController<UiSubpageActivity> contact = Screens.showSubpage(shadowOf(sheet.get()).getNextStartedActivity());
		((CsEditText) contact.get().findViewById(R.id.last_name_field)).setText("Schmidt");
		contact.pause().stop().destroy();
		// As on turning the device: the page is destroyed and built anew.
		final UiSubpageActivity page = Screens.awaitSubpage(sheet.recreate()).get();
		// Idle so that work posted while recreating runs before the row is clicked on the new
		// page.
		ShadowLooper.idleMainLooper();
		page.findViewById(R.id.family_house_row).performClick();
		contact = Screens.showSubpage(shadowOf(page).getNextStartedActivity());
		// The contact value must survive both the contact page's destruction and the recreation of
		// the sheet that opens it.
		assertEquals("Schmidt", ((CsEditText) contact.get().findViewById(R.id.last_name_field)).getTextValue());
	}

	/**
	 * Opens the menu, its investigation sheets entry and the sheet at position which of its list.
	 */
	private static ActivityController<UiSubpageActivity> openSheet(final int which) {
		final UiMainpageMenuActivity menu = Screens.openMenu("other.Screen");
		Screens.menuRow(menu, R.string.cfg_menu_investigation_sheets).performClick();
		// Idle so the chooser dialog posted by the row click is shown before it is fetched.
		ShadowLooper.idleMainLooper();
		final AlertDialog links = ShadowAlertDialog.getLatestAlertDialog();
		// The menu stays open under its chooser.
		assertFalse(menu.isFinishing());
		// Choosing list position which makes the menu record the started sheet intent, which
		// showSubpage turns into a running page.
		shadowOf(links).clickOnItem(which);
		return Screens.showSubpage(shadowOf(menu).getNextStartedActivity());
	}

	/**
	 * Clicks the details button buttonId on page, turns the picker's wheel to value and returns
	 * what it chose to the page.
	 */
	private static void pick(final UiSubpageActivity page, final int buttonId, final int value) {
		Screens.find(page.findViewById(buttonId), Button.class, null).performClick();
		final Intent started = Screens.parceled(shadowOf(page).getNextStartedActivity());
		// The picker activity is built directly with the started intent, since nothing launches it
		// by itself.
		final Activity picker = Robolectric.buildActivity(CsReflectedActivity.SimpleActivity.OsLowTransparent.class, started).setup().get();
		final View root = picker.getWindow().getDecorView();
		Screens.find(root, NumberPicker.class, null).setValue(value);
		Screens.find(root, Button.class, picker.getString(android.R.string.ok)).performClick();
		// Idle so the OK click can finish the picker and set its result before that result is
		// read.
		ShadowLooper.idleMainLooper();
		// Delivers the picker's result code and data to the page for the same request intent, as a
		// returning activity would.
		shadowOf(page).receiveResult(started, shadowOf(picker).getResultCode(), Screens.parceled(shadowOf(picker).getResultIntent()));
	}

	/**
	 * Types digits (and a decimal point) into edit key by key.
	 */
	private static void type(final EditText edit, final String digits) {
		for (final char digit : digits.toCharArray()) {
			// A point maps to KEYCODE_PERIOD; a digit maps by offset from KEYCODE_0, so '3' gives
			// KEYCODE_0 + 3. Other characters would give wrong key codes.
			final int key = digit == '.' ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_0 + digit - '0';
			// Each key is sent as a down and then an up event, as one press.
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
	}
}
