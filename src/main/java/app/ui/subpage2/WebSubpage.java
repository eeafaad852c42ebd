/*
 * Shows web content in a WebView, given a content type and a base URL. loadContent fetches the
 * app's web page settings. onPrepareView combines them with the app settings to build the link
 * handler's pattern list, then sets zoom and scale, turns JavaScript on only when the settings ask
 * for it, and loads the content.
 */
package app.ui.subpage2;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.config.AppConfig;
import app.config.WebPageConfig;
import app.core.LinkHandler;
import app.core.storage.WebContentType;
import app.briterex.settings.AppSettings;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A subpage showing an HTML content in a WebView.
 */
public final class WebSubpage extends BaseSubpage {

	private final WebContentType urlProvider;
	private final String baseUrl;
	/**
	 * Stays null until loadContent runs; while it is null, its URL patterns are left out and
	 * JavaScript stays off.
	 */
	private WebPageConfig webConfig = null;

	/**
	 * Creates a new instance of WebSubpage.
	 */
	public WebSubpage(final UiSubpageActivity activity, final WebContentType siteResId, final String url) {
		super(activity);
		this.urlProvider = siteResId;
		this.baseUrl = url;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected final void onPrepareView() {
		super.onPrepareView();
		final WebView webView = findWebView(ViewIds.q2);
		getContext();
		// Holds one list of patterns per source: the page settings' URLs and the domain parts the
		// app settings want shown in the WebView. A missing source adds no list.
		final List<List<String>> patternList = new ArrayList<>();
		if (webConfig != null) {
			patternList.add(webConfig.getUrls());
		}
		AppSettings settings = AppSettings.findFor(this);
		if (settings != null) {
			patternList.add(settings.getShowInWebViewDomainParts());
		}
		LinkHandler handler = new LinkHandler().setPatternList(patternList).setSubpageType(this);
		ViewUtils.setupWebView(handler, webView);
		webView.getSettings().setUseWideViewPort(true);
		// The initial scale is a quarter of the screen density; for example, 480 dpi gives 120.
		webView.setInitialScale(getActivity().getResources().getDisplayMetrics().densityDpi / 4);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		if (webConfig != null && webConfig.isUseJavaScript()) {
			webView.getSettings().setJavaScriptEnabled(true);
		}
		ViewUtils.loadContent(handler, webView, baseUrl, urlProvider);
	}

	@Override
	protected final int getTitleResId() {
		return 0;
	}

	@Override
	protected final boolean requiresLogin() {
		return false;
	}

	@Override
	protected final void loadContent() {
		webConfig = AppConfig.getWebsitePage(getThreadSafeContext());
	}

	@Override
	public final boolean isHeaderVisible() {
		return false;
	}

	@Override
	protected final void setupContent() {
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.i;
	}

}
