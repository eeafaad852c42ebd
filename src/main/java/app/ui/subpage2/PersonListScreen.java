/*
 * Subpage that takes a raw resource id and an imprint flag as launch arguments, parses the
 * contacts once in onSubpageCreate, and on every resume builds two-line rows of name and details
 * into a SimpleAdapter for the list view. The imprint flag only switches the title resource; both
 * uses share the same list and layout.
 */
package app.ui.subpage2;

import android.content.Context;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.core.StringUtils;
import app.data.model.ActivityHost;
import app.data.model.ContactRecord;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the persons of a contact file (raw resource plist): per contact its name and its company,
 * address, phone, email and homepage. isImprint titles the page as the imprint.
 */
public final class PersonListScreen extends HeaderSubpage {

	/**
	 * Keys carry the class name as a prefix, so they stay apart from the keys of other screens in
	 * the same argument bundle.
	 */
	private static final String plistKey = "PersonListScreen_plist";
	private static final String imprintKey = "PersonListScreen_imprint";

	private List<ContactRecord.Contact> contacts = null;

	public static final void start(final Context context, final int plist, final boolean imprint) {
		final ActivityHost args = UiSubpageReflectionActivity.newBuilder(context);
		args.putInt(plistKey, plist);
		args.putBoolean(imprintKey, imprint);
		UiSubpageReflectionActivity.startWith(context, PersonListScreen.class, args);
	}

	/**
	 * Reads the contact file; a missing one leaves the list empty.
	 */
	@Override
	protected final void onSubpageCreate() {
		final int plist = getArguments().getInt(plistKey, 0);
		// Resource id 0 is never a valid Android resource, so it marks a missing file and yields
		// an empty list instead of a parse.
		this.contacts = plist == 0 ? new ArrayList<ContactRecord.Contact>() : new ContactRecord(getContext(), plist).getContacts();
	}

	@Override
	protected final void onSubpageLoaded() {
	}

	@Override
	protected final void onSubpageResume() {
		final ListView listView = findListView(ViewIds.n2);
		if (listView != null && this.contacts != null) {
			// Rows are rebuilt from the cached contacts on each resume, so coming back to the page
			// makes a new adapter without reading the file again.
			final List<Map<String, String>> rows = new ArrayList<>(this.contacts.size());
			for (ContactRecord.Contact contact : this.contacts) {
				final Map<String, String> row = new HashMap<>();
				row.put("name", nameOf(contact));
				row.put("details", detailsOf(contact));
				rows.add(row);
			}
			// The map keys name and details are bound to text1 and text2 of the platform two-line
			// item; renaming a key means renaming it in the from array too.
			listView.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2, new String[] { "name", "details" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}

	/**
	 * The person's header, else the names, else the company.
	 */
	private static final String nameOf(final ContactRecord.Contact contact) {
		final ContactRecord.PersonSection person = contact.getPersonSection();
		// Fallback order: a non-empty header wins; otherwise title, first and last name are joined
		// by spaces; if that is still empty the company is returned as it is, even when empty.
		String name = person.getHeader();
		if (StringUtils.isEmpty(name)) {
			name = StringUtils.join(" ", person.getTitle(), person.getFirstName(), person.getLastName());
		}
		if (StringUtils.isEmpty(name)) {
			name = contact.getOrganization().getCompany();
		}
		return name;
	}

	/**
	 * Company, work address, phone, email and homepage, one per line; empty values are left out.
	 */
	private static final String detailsOf(final ContactRecord.Contact contact) {
		final ContactRecord.Address address = contact.getAddressSection().getWorkAddress();
		// The null check keeps toString from being called on a missing homepage.
		final String homepage = contact.getUrlSection().getHomepage() == null ? null : contact.getUrlSection().getHomepage().toString();
		return StringUtils.join("\n",
				contact.getOrganization().getCompany(),
				address == null ? null : address.getStreet(),
				address == null ? null : StringUtils.join(" ", address.getZip(), address.getCity()),
				address == null ? null : address.getCountry(),
				contact.getPhoneSection().getWorkPhone(),
				contact.getEmailSection().getWorkEmail(),
				homepage);
	}

	@Override
	protected final int getTitleResource() {
		// Read from the arguments on each call; a missing flag counts as false and gives the
		// contacts title.
		return getArguments().getBoolean(imprintKey, false) ? StringIds.person_list_imprint : StringIds.person_list_contacts;
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.h;
	}
}
