package app.ui.subpage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import app.R;

import de.zentedor.syr.connect.ui.activity.Screens;
import de.zentedor.syr.connect.ui.activity.UiMainpageMenuActivity;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The person lists of the menu: the imprint (cfg_persons) and the contact overview, whose service
 * entry picks the persons of the device locale by its filter.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonListScreenTest {

	private final Locale initial = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(initial);
	}

	@Test
	public void imprintListsTheConfiguredContacts() {
		final UiMainpageMenuActivity menu = Screens.openMenu("other.Screen");
		Screens.menuRow(menu, R.string.cfg_menu_imprint).performClick();
		final ListView list = showList(shadowOf(menu).getNextStartedActivity());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Service", cell(list, 0, "name"));
		assertTrue(cell(list, 0, "details"), cell(list, 0, "details").startsWith("Connect Service\nMain Street 1\n00000 Town\nGermany\n+49 000 000000\nservice@127.0.0.1"));
		// Without a person header or names the company names the contact.
		assertEquals("Connect Sales", cell(list, 1, "name"));
		assertEquals("Connect Sales\nsales@127.0.0.1", cell(list, 1, "details"));
	}

	@Test
	public void contactOverviewEntryOpensThePersonsOfTheCurrentLocale() {
		Locale.setDefault(Locale.GERMANY);
		assertEquals("Kundendienst", cell(openServiceEntry(), 0, "name"));
		// No filter rule matches the US locale: the entry's own list opens.
		Locale.setDefault(Locale.US);
		assertEquals("Service", cell(openServiceEntry(), 0, "name"));
	}

	private static ListView openServiceEntry() {
		final UiMainpageMenuActivity menu = Screens.openMenu("other.Screen");
		Screens.menuRow(menu, R.string.cfg_menu_contacts).performClick();
		final UiSubpageReflectionActivity overview = show(shadowOf(menu).getNextStartedActivity());
		final ListView entries = overview.findViewById(R.id.n2);
		assertEquals(2, entries.getAdapter().getCount());
		assertEquals("Service", cell(entries, 0, "title"));
		entries.performItemClick(null, 0, 0);
		return showList(shadowOf(overview).getNextStartedActivity());
	}

	private static String cell(final ListView list, final int row, final String key) {
		return ((Map<?, ?>) list.getAdapter().getItem(row)).get(key).toString();
	}

	private static ListView showList(final Intent request) {
		return show(request).findViewById(R.id.n2);
	}

	/**
	 * Starts the page host with request and waits until the page's list has its rows.
	 */
	private static UiSubpageReflectionActivity show(final Intent request) {
		assertEquals(UiSubpageReflectionActivity.class.getName(), request.getComponent().getClassName());
		final UiSubpageReflectionActivity page = Robolectric.buildActivity(UiSubpageReflectionActivity.class, request).setup().get();
		Screens.await(() -> {
			final ListView list = page.findViewById(R.id.n2);
			return list != null && list.getAdapter() != null;
		}, "page not shown");
		return page;
	}
}
