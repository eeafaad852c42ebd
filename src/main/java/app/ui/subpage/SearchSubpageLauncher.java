package app.ui.subpage;

import android.content.Context;

import app.resources.ids.ViewIds2;
import app.ui.subpage2.HeaderSubpage;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;

/**
 * Launcher page with the search_launcher layout. The server check is required, but this class
 * leaves its load hook and its post-load hook empty.
 */
public final class SearchSubpageLauncher extends HeaderSubpage {
    public static final void start(final Context context) {
        UiSubpageReflectionActivity.startReflected(context, SearchSubpageLauncher.class);
    }

    @Override
    protected final void onSubpageCreate() {
    }

    @Override
    protected final void onSubpageLoaded() {
    }

    @Override
    protected final int getLayoutResId() {
        return ViewIds2.search_launcher;
    }

    @Override
    protected final boolean isServerCheckRequired() {
        return true;
    }
}
