package app.ui.subpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.R;
import app.data.model.ResourceContext;
import app.device.BluetoothDeviceModel;
import app.menu.items.RowItem;
import app.resources.ids.ViewIds;
import c.a.a.a.d.ChartData;
import c.a.a.a.d.DataSet;
import de.zentedor.syr.connect.ui.activity.Screens;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsActionListSimple;
import stub.service.ConnectService;
import app.contact.sync.XmlUtils;

/**
 * The device pages of a collection, opened from the project's listing and loaded from the service
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {

	@Before
	public void startService() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		BluetoothDeviceModel.reset();
		ConnectService.start(8081);
	}

	@After
	public void stopService() {
		ConnectService.stop();
		BluetoothDeviceModel.reset();
	}

	@Test
	public void devicePageShowsTheServiceValues() throws Exception {
		final UiSubpageReflectionActivity page = openDevicePage("P-100", "Basement");
		final String texts = texts(page.getWindow().getDecorView());
		// The collection is the title; the softener's card shows its valve (getVLV 20) and serial.
		assertTrue(texts, texts.contains("[Basement]"));
		assertTrue(texts, texts.contains("[" + page.getString(R.string.row_valve_state) + "][" + page.getString(R.string.yb) + "]"));
		assertTrue(texts, texts.contains("[SN-0001]"));
		assertTrue(texts, texts.contains("[SN-0002]"));
	}

	@Test
	public void openingTheValveSendsExactlyThatSetCommand() throws Exception {
		final UiSubpageReflectionActivity page = openDevicePage("P-200", "Salt softener");
		final Object loaded = BluetoothDeviceModel.getInstance().getPanel();
		// The valve row offers open (0) and close (1); the stand-in's valve is closed.
		assertEquals(1, valveList(page).getSelected());
		valveList(page).getChildAt(0).performClick();
		for (int i = 0; i < 1000 && (BluetoothDeviceModel.getInstance().getPanel() == loaded || page.findViewById(ViewIds.rv_items) == null); ++i) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("setAB=1"), ConnectService.commands());
		// The page is bound again to the device the stand-in answered with: its valve is open.
		assertNotSame(loaded, BluetoothDeviceModel.getInstance().getPanel());
		assertEquals(0, valveList(page).getSelected());
	}

	@Test
	public void aDeviceLeftNotReadyBeforeThePageShowsDoesNotHoldTheScreenThread() throws Exception {
		final UiSubpageReflectionActivity page = openDevicePage("P-100", "Basement");
		page.refresh();
		page.getSubpage().join(5000);
		// Loaded again; before it is shown, another request's failed reply leaves the device not ready.
		BluetoothDeviceModel.initialize(page, null, null, null, null);
		final long start = System.currentTimeMillis();
		ShadowLooper.idleMainLooper();
		assertTrue(System.currentTimeMillis() - start < 5000);
		page.getSubpage().cancel();
	}

	@Test
	public void saltStatisticsPageBuildsItsSeriesFromTheServiceData() throws Exception {
		final UiSubpageReflectionActivity page = openDevicePage("P-200", "Salt softener");
		// The softener's action button opens its water and salt statistics.
		page.findViewById(ViewIds.btn_action).findViewById(ViewIds.b6).performClick();
		final Activity statistics = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		final View saltChart = statistics.findViewById(ViewIds.k);
		for (int i = 0; i < 1000 && chartData(saltChart) == null; ++i) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// This year's items and last year's, as the stand-in lists them.
		final List<? extends DataSet<?>> sets = chartData(saltChart).getDataSets();
		assertEquals(Arrays.asList(6.5f, 7f), values(sets.get(0)));
		assertEquals(Arrays.asList(5.5f, 6f, 8f), values(sets.get(1)));
		// The ranges under the chart: weekly, yearly and last year's amount of the stand-in.
		final String ranges = texts(laidOut(statistics.findViewById(ViewIds.P6)));
		assertTrue(ranges, ranges.contains("[1.5 ") && ranges.contains("[72.0 ") && ranges.contains("[69.5 "));
	}

	@Test
	public void heatPumpDetailsListTheMonthCountsFirst() throws Exception {
		final UiSubpageReflectionActivity page = openDevicePage("P-200", "Heat pump");
		// The heat pump's action button opens its month and year statistics.
		page.findViewById(ViewIds.btn_action).findViewById(ViewIds.b6).performClick();
		final Activity statistics = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Screens.await(() -> statistics.findViewById(ViewIds.monthYearFirstList) != null && ((RecyclerView) statistics.findViewById(ViewIds.monthYearFirstList)).getAdapter() != null, "no month list");
		final String first = texts(laidOut(statistics.findViewById(ViewIds.monthYearFirstList)));
		// This month's counts and amount of the stand-in, not the year's (11, 25, ..., 410).
		assertTrue(first, first.contains("[4]") && first.contains("[9]") && first.contains("[120 "));
	}

	@Test
	public void heatPumpsRecordingHintOpensItsSettings() throws Exception {
		final UiSubpageReflectionActivity page = openDevicePage("P-200", "Heat pump");
		// The stand-in's heat pump has no water type: its display dialog sets one, and the page
		// loaded again shows the recording hint, whose button opens the settings.
		confirm(page);
		page.refresh();
		page.getSubpage().join(5000);
		ShadowLooper.idleMainLooper();
		confirm(page);
		final Activity next = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(next instanceof UiSubpageReflectionActivity && ((UiSubpageReflectionActivity) next).getSubpage() instanceof SettingsPage);
	}

	@Test
	public void hotWatersRecordingHintOpensItsSettings() throws Exception {
		confirm(openDevicePage("P-200", "Hot water"));
		final Activity next = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(next instanceof UiSubpageReflectionActivity && ((UiSubpageReflectionActivity) next).getSubpage() instanceof SettingsSubpageFragment);
	}

	/** Answers the dialog the page opened last with its positive button */
	private static void confirm(final UiSubpageReflectionActivity page) throws Exception {
		final ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
		final Activity dialog = Screens.start(ask.intent);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(page).callOnActivityResult(ask.requestCode, shadowOf(dialog).getResultCode(), Screens.parceled(shadowOf(dialog).getResultIntent()));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anAlarmsDetailsLinkTheRemedyOfItsReason() throws Exception {
		openDevicePage("P-100", "Basement");
		// The leak protection's alarm 1 (getALM m="1") is listed with the remedy for that reason.
		final StringBuilder details = new StringBuilder();
		for (final RowItem row : BluetoothDeviceModel.getInstance().createAdapter(new ResourceContext(RuntimeEnvironment.getApplication()), null)) {
			if (row instanceof RowItem.ImageRow) {
				details.append(((RowItem.ImageRow) row).getIcon());
			}
		}
		assertTrue(details.toString(), details.toString().contains(RuntimeEnvironment.getApplication().getString(R.string.AlmRemedyByInternet1)));
	}

	@Test
	public void aProfileAddedAndLeftOnARebuiltPageRebuildsItAgain() throws Exception {
		final UiSubpageReflectionActivity page = openDevicePage("P-200", "Salt softener");
		// The softener's info button opens its profiles.
		page.findViewById(ViewIds.btn_info).findViewById(ViewIds.b6).performClick();
		final Activity profiles = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Screens.await(() -> profiles.findViewById(ViewIds.profiles_overview) != null, "no profiles shown");
		// Adding a profile and backing out of its picker rebuilds the page, the second time too.
		for (final String time : new String[] { "first", "second" }) {
			final View shown = profiles.findViewById(ViewIds.profiles_overview);
			shown.findViewById(ViewIds.profiles_ov_info).performClick();
			final ShadowActivity.IntentForResult ask = shadowOf(profiles).getNextStartedActivityForResult();
			final Activity picker = Screens.start(ask.intent);
			picker.onBackPressed();
			shadowOf(profiles).callOnActivityResult(ask.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			Screens.await(() -> profiles.findViewById(ViewIds.profiles_overview) != null && profiles.findViewById(ViewIds.profiles_overview) != shown, "page not rebuilt the " + time + " time");
		}
	}

	/** The detail page of the collection, opened from the project's listing; loaded once its device is ready. */
	private static UiSubpageReflectionActivity openDevicePage(final String project, final String collection) throws Exception {
		final UiSubpageReflectionActivity page = (UiSubpageReflectionActivity) Screens.openCollection(project, collection);
		Screens.await(() -> BluetoothDeviceModel.getInstance() != null && BluetoothDeviceModel.getInstance().isReady() && page.findViewById(ViewIds.tv_title) != null, "device page not loaded");
		ShadowLooper.idleMainLooper();
		return page;
	}

	private static CsActionListSimple valveList(final Activity page) {
		final ViewGroup list = laidOut(page.findViewById(ViewIds.rv_items));
		for (int i = 0; i < list.getChildCount(); ++i) {
			final CsActionListSimple actions = list.getChildAt(i).findViewById(ViewIds.action_list);
			if (actions != null) {
				return actions;
			}
		}
		throw new AssertionError("no valve row");
	}

	private static ViewGroup laidOut(final View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return (ViewGroup) view;
	}

	/** The data the chart view was given (the chart keeps it in its data field) */
	private static ChartData<?> chartData(final View chart) throws Exception {
		final Field data = com.github.mikephil.charting.charts.c_2.class.getDeclaredField("data");
		data.setAccessible(true);
		return (ChartData<?>) data.get(chart);
	}

	private static List<Float> values(final DataSet<?> set) {
		final List<Float> values = new ArrayList<>();
		for (final c.a.a.a.d.j entry : set.getEntries()) {
			values.add(entry.o());
		}
		return values;
	}

	private static String texts(final View view) {
		final StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(final View view, final StringBuilder sb) {
		if (view instanceof TextView && view.isShown()) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void aVolumeWithItsUnitInFrontIsReadAsItsNumber() {
		assertEquals(Arrays.asList(1532L), XmlUtils.parseLongList("VOL[L] 1532", 1));
		assertEquals(Arrays.asList(100L, 200L), XmlUtils.parseLongList("100  200", 2));
	}

	@Test
	public void intervalPickedOnTheSettingsPageIsShownOnItsButton() throws Exception {
		// 2 days; the hours wheel keeps the device's 12 h
		assertEquals("2 d 12 h", picked(openHeatPumpSettings(), R.id.sc_settings_4, 2));
	}

	@Test
	public void periodsPickedOnTheTimeAndDateTimePagesAreShownOnTheirButtons() throws Exception {
		final Activity settings = openHeatPumpSettings();
		// 3 days; the hours wheels keep the device's 0 h (period of 2 d) and 12 h (cycle of 12 h)
		assertEquals("3 d", pickedOn(settings, R.id.sc_settings_1, R.id.timeFirstButton, 3));
		assertEquals("3 d 12 h", pickedOn(settings, R.id.sc_settings_3, R.id.dateTimeFirstButton, 3));
	}

	@Test
	public void limitPickedOnTheScheduleSetupPageIsShownOnItsButton() throws Exception {
		// The device's upper limit 25 °C is picked from 22..25 (its lower limit 20 + 2 and up); 23 °C
		assertEquals("23 °C", pickedOn(openHeatPumpSettings(), R.id.sc_settings_2, R.id.scheduleFirstButton, 1));
	}

	private static Activity openHeatPumpSettings() throws Exception {
		final UiSubpageReflectionActivity page = openDevicePage("P-200", "Heat pump");
		SettingsPage.start(page, ((AbstractDevicePage<?>) page.getSubpage()).getCurrentProfile(), 0);
		return Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The text of button on the page that opener of settings opens, once value was picked on its first wheel */
	private static String pickedOn(final Activity settings, final int opener, final int button, final int value) throws Exception {
		Screens.await(() -> settings.findViewById(opener) != null && settings.findViewById(opener).isShown(), "settings page not shown");
		settings.findViewById(opener).performClick();
		return picked(Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()), button, value);
	}

	/** The text of button on page, once value was picked on the first wheel that it opens */
	private static String picked(final Activity page, final int button, final int value) throws Exception {
		Screens.await(() -> page.findViewById(button) != null && page.findViewById(button).isShown(), "page not shown");
		page.findViewById(button).performClick();
		final ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
		final Activity wheel = Screens.start(ask.intent);
		Screens.find(wheel.getWindow().getDecorView(), NumberPicker.class, null).setValue(value);
		Screens.find(wheel.getWindow().getDecorView(), TextView.class, wheel.getString(android.R.string.ok)).performClick();
		shadowOf(page).callOnActivityResult(ask.requestCode, shadowOf(wheel).getResultCode(), Screens.parceled(shadowOf(wheel).getResultIntent()));
		ShadowLooper.idleMainLooper();
		return ((TextView) page.findViewById(button)).getText().toString();
	}
}
