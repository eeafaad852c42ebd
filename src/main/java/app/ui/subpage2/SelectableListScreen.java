/*
 * Subpage that takes an XML resource id as its launch argument, parses it into a menu list once in
 * onSubpageCreate, and on every resume fills the list view with two-line title and subtitle rows
 * and registers itself as the click listener. A click maps the list position back to the entry
 * with the same index and lets that entry act on this screen.
 */
package app.ui.subpage2;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.data.model.ActivityHost;
import app.menu.lists.MenuList;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the entries of a MenuList XML resource by title and subtitle; a click runs the entry's
 * action (its filter's choice for the device locale, else its own).
 */
public final class SelectableListScreen extends HeaderSubpage implements AdapterView.OnItemClickListener {

	private static final String xmlKey = "SelectableListScreen_xml";

	private MenuList entries = null;

	public static final void start(final Context context, final int xmlId) {
		final ActivityHost args = UiSubpageReflectionActivity.newBuilder(context);
		args.putInt(xmlKey, xmlId);
		UiSubpageReflectionActivity.startWith(context, SelectableListScreen.class, args);
	}

	/**
	 * Reads the list; without an xml resource it stays empty.
	 */
	@Override
	protected final void onSubpageCreate() {
		final int xmlId = getArguments().getInt(xmlKey, 0);
		// Id 0 stands for no resource and gives an empty list, so the screen still opens, with
		// nothing to show.
		this.entries = xmlId == 0 ? new MenuList() : MenuList.fromResource(getThreadSafeContext(), xmlId);
	}

	@Override
	protected final void onSubpageLoaded() {
	}

	@Override
	protected final void onSubpageResume() {
		final ListView listView = findListView(ViewIds.n2);
		if (listView != null && this.entries != null) {
			final List<Map<String, String>> rows = new ArrayList<>(this.entries.size());
			// Rows are added in list order, which keeps each row position equal to its entry
			// index; onItemClick relies on that.
			for (MenuList.MenuEntry<?> entry : this.entries) {
				final Map<String, String> row = new HashMap<>();
				row.put("title", entry.getTitle());
				row.put("subtitle", entry.getSubtitle());
				rows.add(row);
			}
			listView.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2, new String[] { "title", "subtitle" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Positions outside 0 to size minus 1 are ignored: with three entries, position 3 does
		// nothing and positions 0 to 2 run their entry.
		if (this.entries != null && position >= 0 && position < this.entries.size()) {
			this.entries.get(position).accept(this);
		}
	}

	@Override
	protected final int getTitleResource() {
		return StringIds.selectable_list_title;
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.h;
	}
}
