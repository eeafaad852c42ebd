package app.ui.subpage2;

import android.content.Context;

import app.core.storage.MapEventListener;
import app.data.model.ActivityHost;
import app.menu.lists.ContactList;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsMapView;

/**
 * Shows the areas of a ContactList XML resource on a map; touching an area runs its entry's
 * action.
 */
public final class MapScreen extends HeaderSubpage implements MapEventListener {

	private static final String xmlKey = "MapScreen_xml";

	private ContactList entries = null;

	public static final void start(final Context context, final int xmlId) {
		final ActivityHost args = UiSubpageReflectionActivity.newBuilder(context);
		args.putInt(xmlKey, xmlId);
		UiSubpageReflectionActivity.startWith(context, MapScreen.class, args);
	}

	/**
	 * Reads the list; without an xml resource it stays empty.
	 */
	@Override
	protected final void onSubpageCreate() {
		final int xmlId = getArguments().getInt(xmlKey, 0);
		this.entries = xmlId == 0 ? new ContactList() : ContactList.fromResource(getThreadSafeContext(), xmlId);
	}

	@Override
	protected final void onSubpageLoaded() {
	}

	@Override
	protected final void onSubpageResume() {
		final CsMapView mapView = findViewInContent(ViewIds.map_view);
		if (mapView != null && this.entries != null) {
			mapView.setAreas(this.entries);
			mapView.setMapEventListener(this);
		}
	}

	/**
	 * The event code is the index of the touched area.
	 */
	@Override
	public final void onMapEvent(final CsMapView source, final int eventCode) {
		if (this.entries != null && eventCode >= 0 && eventCode < this.entries.size()) {
			this.entries.get(eventCode).accept(this);
		}
	}

	@Override
	protected final int getTitleResource() {
		return StringIds.map_screen_title;
	}

	@Override
	protected final int getLayoutResId() {
		return LayoutIds.map_screen;
	}
}
