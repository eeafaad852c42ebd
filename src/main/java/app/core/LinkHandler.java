/*
 * Decides for each URL whether it matches the configured substring patterns, or whether it is
 * instead sent to IntentFactory.openUrl. It also records when such an external open happens while
 * a subpage type is set. Callers configure an instance through the fluent setters, call
 * shouldOverrideUrl for each URL, then read isSubpageOpened; the pattern fields and the subpage
 * flag are the state these calls share.
 */
package app.core;

import android.content.Context;

import de.zentedor.tools.ui.CsSubpageType;

import java.util.List;
import java.util.Locale;

public final class LinkHandler {

    /**
     * Optional veto checked before any other rule; returning false makes shouldOverrideUrl return
     * false without opening anything.
     */
    public interface UrlResolver {
        public boolean allow (Context context, String url);
    }

    private boolean handleAll = false;
    private String[][] patternArray = null;
    private List<List<String>> patternList = null;
    private boolean enabled = true;
    private boolean keepInApp = true;
    private Integer titleResId = null;
    private CsSubpageType subpageType = null;
    private UrlResolver resolver = null;
    /**
     * Only markSubpageOpened sets this, and nothing in this class clears it, so it stays true for
     * the rest of the instance's life.
     */
    private boolean subpageOpened = false;

    public LinkHandler() {
        super();
    }

    private final void markSubpageOpened (boolean handle) {
        if (handle && subpageType != null) {
            subpageOpened = true;
        }
    }
    /**
     * Stops at the first pattern found anywhere in the URL as a substring; null inner lists are
     * skipped and a null outer list counts as no match.
     */
    private final static boolean containsAnyPattern (List<List<String>> patternList, String url) {

        if (patternList == null) {
            return false;
        }

        for (final List<String> l : patternList) {
            if (l != null) {
                for (final String p : l) {
                    if (url.contains(p)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
    private final static boolean containsAnyArrayPattern (String[][] patternList, String url) {

        if (patternList == null) {
            return false;
        }

        for (final String[] p : patternList) {
            if (p != null) {
                for (final String p2 : p) {
                    if (url.contains(p2)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final boolean isEnabled () {
        return enabled;
    }
    /**
     * Rules apply in this order: null URL, resolver veto, mailto or PDF opened externally, then
     * pattern matching. With patterns set, a match returns true; a miss returns true when
     * handleAll is set, and otherwise is opened externally and returns false. With no patterns,
     * handleAll alone is returned.
     */
    public final boolean shouldOverrideUrl (Context context, String url, boolean handle) {
        if (url == null) {
            return false;
        }

        if (context != null) {
            if (this.resolver != null) {
                if (!resolver.allow(context, url)) {
                    return false;
                }
            }
        }

        boolean retVal = false;

        if (url.startsWith("mailto:") || StringUtils.endsWith(url, ".pdf")) {

        	IntentFactory.openUrl(context, url);

        	this.markSubpageOpened(handle);

        } else {
        	if (this.patternArray != null || this.patternList != null) {
        		final String urlLower = url.toLowerCase(Locale.ENGLISH);

        		final boolean containedInPatternList = containsAnyArrayPattern(this.patternArray, urlLower) || containsAnyPattern(this.patternList, urlLower);

        		if (containedInPatternList) {
        			retVal = true;
        		} else if (this.handleAll) {
        			retVal = true;
        		} else {
        			IntentFactory.openUrl(context, url);

        			this.markSubpageOpened(handle);
        		}
        	} else {
        		retVal = this.handleAll;
        	}
        }

        return retVal;
    }

    public final int getTitleResId () {
        // An unset id yields 0; hasTitleResId tells that apart from a real id.
        return titleResId == null ? 0 : titleResId;
    }
    public final CsSubpageType getSubpageType () {
        return subpageType;
    }

    public final boolean hasTitleResId () {
        return titleResId != null;
    }
    public final boolean isSubpageOpened () {
        return subpageOpened;
    }

    public final boolean isKeepInApp () {
        return keepInApp;
    }

    public final LinkHandler setTitleResId (int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public final LinkHandler setPatternList (List<List<String>> patternList) {
        // Clearing the array leaves the list as the only pattern source.
        this.patternArray = null;
        this.patternList = patternList;
        return this;
    }

    public final LinkHandler setSubpageType (CsSubpageType subpageType) {
        this.subpageType = subpageType;
        return this;
    }
}
