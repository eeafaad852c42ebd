package de.zentedor.syr.connect.ui.activity;

import android.content.Context;
import android.view.View;

import app.chart.model.AlarmItem;
import app.core.storage.WebContentType;
import app.data.model.ActivityHost;
import app.data.model.DebugLog;
import app.report.page.ReportPageBuilder;
import app.report.sheet.ReportSheetBuilder;
import app.resources.ids.ViewIds2;
import app.ui.subpage.ConnectionSubpage;
import app.ui.subpage2.BaseSubpage;
import app.ui.subpage2.ListSubpage;
import app.ui.subpage2.VideoSubpage;
import app.ui.subpage2.WebSubpage;

import de.zentedor.syr.connect.ui.view.UiHeaderView;
import de.zentedor.tools.ui.BaseSubpageActivity;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.ViewUtils;

/**
 * Hosts one BaseSubpage, chosen by the SubpageType in the launch request. The header on top shows
 * the page's title (or title icon) when the page wants a header.
 */
public class UiSubpageActivity extends BaseSubpageActivity<BaseSubpage> {

	/**
	 * The pages this activity shows. The launch request carries ordinal + 1, so 0 means none. The
	 * pages of the report sheets are named by class, like SubpageActivity names its pages, and are
	 * built with their one-argument constructor taking this activity.
	 */
	public static enum SubpageType {
		stWeb(null),
		stVideo(null),
		stList(null),
		stContactPerson("app.investigation.sheet.page.ContactPersonSubpage"),
		stBuildingDetails("app.investigation.sheet.page.BuildingDetailsSubpage"),
		stTappingElement("app.investigation.sheet.page.TappingElementsPage"),
		stAddPhoto("app.investigation.sheet.page.PhotoListSubpage"),
		stWaterSofteningContact("app.building.subpage.ContactPersonSubpage"),
		stWaterSofteningObject("app.building.subpage.WaterSofteningSubpage"),
		stWaterSofteningHouseConnection("app.building.subpage.BuildingDetailsSubpage"),
		stWaterSofteningExtraction("app.building.subpage.TappingElementsSubpage"),
		stInvestigationSheet("app.investigation.sheet.page.ReportPage"),
		stWaterSofteningSheet("app.building.subpage.SettingsSubpage"),
		stConnection(null);

		private final String pageClassName;

		private SubpageType(String pageClassName) {
			this.pageClassName = pageClassName;
		}

		final int getCode() {
			return ordinal() + 1;
		}

		static final SubpageType fromCode(int code) {
			return code > 0 && code <= values().length ? values()[code - 1] : null;
		}
	}

	/**
	 * Launch-request keys of the page parameters.
	 */
	private static final String urlKey = "UiSubpageActivity_url";
	private static final String pathKey = "UiSubpageActivity_path";
	private static final String keyKey = "UiSubpageActivity_key";
	private static final String stateKey = "UiSubpageActivity_state";

	private UiHeaderView headerView = null;
	private Class<?> headerAsked = null;

	private static final ActivityHost newRequest(Context context) {
		return new ActivityHost(context, UiSubpageActivity.class);
	}

	/**
	 * Shows the web page at url in the app.
	 */
	public static final void openUrlSite(Context context, String url) {
		final ActivityHost request = newRequest(context);
		request.putString(urlKey, url);
		startSubpage(context, request, SubpageType.stWeb.getCode());
	}

	/**
	 * Plays the app's video at path, a link android.resource://<package>/<id>.
	 */
	public static final void openVideo(Context context, String path) {
		final ActivityHost request = newRequest(context);
		request.putString(pathKey, path);
		startSubpage(context, request, SubpageType.stVideo.getCode());
	}

	/**
	 * Lists the product pages of the product path a scanned url pointed to.
	 */
	public static final void openQrProduct(Context context, String productPath, String url) {
		final ActivityHost request = newRequest(context);
		request.putString(keyKey, productPath);
		request.putString(urlKey, url);
		startSubpage(context, request, SubpageType.stList.getCode());
	}

	/**
	 * Shows the page of a scanned short link in the app: text is the scanned link, which carries
	 * the QR code q.
	 */
	public static final void openBriteRexShortUrl(Context context, String q, String text) {
		openUrlSite(context, text);
	}

	/**
	 * Shows the page of a scanned action link in the app: url is the scanned link, which carries
	 * the action code a.
	 */
	public static final void openBriteRexCode(Context context, String a, String url) {
		openUrlSite(context, url);
	}

	/**
	 * Opens the page of type in a new activity.
	 */
	public static final void startPage(DialogHost host, SubpageType type) {
		startSubpage(host, newRequest(host), type.getCode());
	}

	/**
	 * The pages of the investigation report sheet. Each opening starts a new sheet: the shared
	 * builder is cleared here, not by the page, which is built again whenever its activity is.
	 */
	public static final void openInvestigationSheet(Context context) {
		ReportPageBuilder.getInstance().clear();
		startSubpage(context, newRequest(context), SubpageType.stInvestigationSheet.getCode());
	}

	public static final void openWaterSofteningSheet(Context context) {
		ReportSheetBuilder.getInstance().clear();
		startSubpage(context, newRequest(context), SubpageType.stWaterSofteningSheet.getCode());
	}

	public static final void openContactPerson(Context context) {
		startSubpage(context, newRequest(context), SubpageType.stContactPerson.getCode());
	}

	public static final void openBuildingDetails(Context context) {
		startSubpage(context, newRequest(context), SubpageType.stBuildingDetails.getCode());
	}

	public static final void openTappingElement(Context context) {
		startSubpage(context, newRequest(context), SubpageType.stTappingElement.getCode());
	}

	/**
	 * The photo list of the report sheet or of the water softening sheet, whichever is printable.
	 */
	public static final void openAddPhoto(Context context) {
		startSubpage(context, newRequest(context), SubpageType.stAddPhoto.getCode());
	}

	/**
	 * The pages of the water softening sheet.
	 */
	public static final void openWaterSofteningContact(Context context) {
		startSubpage(context, newRequest(context), SubpageType.stWaterSofteningContact.getCode());
	}

	public static final void openWaterSofteningObject(Context context) {
		startSubpage(context, newRequest(context), SubpageType.stWaterSofteningObject.getCode());
	}

	public static final void openWaterSofteningHouseConnection(Context context) {
		startSubpage(context, newRequest(context), SubpageType.stWaterSofteningHouseConnection.getCode());
	}

	public static final void openWaterSofteningExtraction(Context context) {
		startSubpage(context, newRequest(context), SubpageType.stWaterSofteningExtraction.getCode());
	}

	/**
	 * The connection page of a collection whose device connects over Bluetooth LE: it searches
	 * for the device and opens its WLAN settings.
	 */
	public static final void openConnection(Context context, AlarmItem state) {
		final ActivityHost request = newRequest(context);
		request.putParcelable(stateKey, state);
		startSubpage(context, request, SubpageType.stConnection.getCode());
	}

	/**
	 * Replaces the current page by one of type.
	 */
	public final void showSubpage(SubpageType type) {
		showSubpage(type.getCode());
	}

	/**
	 * Binds the current page's title to the header. Pages call this while they update, so it does
	 * not ask isHeaderVisible, which some pages answer by updating.
	 */
	public final void refreshHeader() {
		final BaseSubpage subpage = getSubpage();
		if (headerView != null && subpage != null) {
			headerView.bindInfo(subpage);
		}
	}

	/**
	 * Shows the header for a newly bound page: hidden when the page wants none, else its title.
	 */
	private void showHeader() {
		final BaseSubpage subpage = getSubpage();
		if (headerView != null && subpage != null) {
			ViewUtils.setVisibilityState(headerView, subpage.isHeaderVisible());
		}
		refreshHeader();
	}

	@Override
	protected BaseSubpage createSubpage(int subpageType, Object data) {
		final SubpageType type = SubpageType.fromCode(subpageType);
		if (type == null)
			return null;
		switch (type) {
			case stWeb:
				return new WebSubpage(this, WebContentType.webUrl, getArgs().getString(urlKey));
			case stVideo:
				return new VideoSubpage(this, getArgs().getString(pathKey));
			case stList:
				return new ListSubpage(this, getArgs().getString(keyKey), getArgs().getString(urlKey));
			case stConnection:
				return new ConnectionSubpage(this, (AlarmItem) getArgs().getParcelable(stateKey));
			default:
				return createSheetPage(type.pageClassName);
		}
	}

	/**
	 * A page that cannot be built is logged and shows nothing.
	 */
	private final BaseSubpage createSheetPage(String className) {
		try {
			return Class.forName(className).asSubclass(BaseSubpage.class).getConstructor(UiSubpageActivity.class).newInstance(this);
		} catch (Exception e) {
			DebugLog.error(this, e, true);
			return null;
		}
	}

	/**
	 * The first bound page of each kind is asked for its header once its bind is done: a page may
	 * answer by reloading itself, which then replaces a page that is already shown and is not
	 * asked again.
	 */
	@Override
	protected void onBindSubpage(View top, View bottom, View content, View footer, final BaseSubpage subpage) {
		if (subpage.getClass() == headerAsked) {
			refreshHeader();
			return;
		}
		headerAsked = subpage.getClass();
		getWindow().getDecorView().post(() -> {
			if (getSubpage() == subpage) {
				showHeader();
			}
		});
	}

	@Override
	protected void onSubpageChanged(View top, View bottom, View content, View footer, BaseSubpage subpage) {
		headerView = top instanceof UiHeaderView ? (UiHeaderView) top : null;
		refreshHeader();
	}

	@Override
	protected void bindViews() {
	}

	/**
	 * Every page gets the header area; showHeader hides the header of pages without one.
	 */
	@Override
	protected int getTopLayoutId() {
		return ViewIds2.H;
	}

	@Override
	protected int getBottomLayoutId() {
		return 0;
	}

	@Override
	protected int getContentLayoutId() {
		return 0;
	}

	@Override
	protected int getFooterLayoutId() {
		return 0;
	}

	/**
	 * Colour of the divider under the header: none.
	 */
	@Override
	protected int getBackgroundColor() {
		return 0;
	}
}
