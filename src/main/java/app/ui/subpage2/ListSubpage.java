/*
 * Loads a summary report for a key and shows the page catalog's items in a list, with no header,
 * no title and no login needed. The constructor fixes the key, the extra value and the URL of the
 * app's QR product rule. loadContent sends all three to the report request with this page as its
 * callback, and setupContent binds an adapter over the catalog items to the list view.
 */
package app.ui.subpage2;

import android.widget.ListView;

import app.config.AppConfig;
import app.config.UrlRule;
import app.contact.sync.ReportRequests;
import app.qr.model.QrPageCatalog;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.list.ItemListAdapter;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.support.ValidationException;

/**
 * A subpage using a list object.
 */
public final class ListSubpage extends BaseSubpage {

	private final String contentKey;
	private final String extraValue;
	private final String dataValue;

	/**
	 * Creates a new instance of ListSubpage.
	 */
	public ListSubpage(final UiSubpageActivity activity, final String key, final String data) {
		super(activity, true);
		this.contentKey = key;
		this.extraValue = data;
		final UrlRule rule = AppConfig.qrCodeProductsOf(this);
		// The QR product rule must not be null, since its URL is read on the next line.
		ValidationException.requireNonNull(rule);
		this.dataValue = rule.getUrl();
	}

	@Override
	protected int getTitleResId() {
		return 0;
	}

	@Override
	protected final boolean requiresLogin() {
		return false;
	}

	@Override
	protected void loadContent() {
		ReportRequests.requestSummary(getThreadSafeContext(), this.contentKey, this, this.extraValue, this.dataValue);
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	@Override
	protected void setupContent() {
		final ListView listView = findListView(ViewIds.n2);
		new ItemListAdapter(getActivity(), QrPageCatalog.getInstance(getContext()).getItems(), listView);
	}

	@Override
	protected int getLayoutResId() {
		return ViewIds2.h;
	}

}
