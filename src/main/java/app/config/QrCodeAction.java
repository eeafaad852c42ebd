/*
 * Action without XML settings that opens QrScanPage's scanner and is available only where
 * VersionCheck.isSupported says so.
 */
package app.config;

import android.content.Context;

import app.data.model.ResourceContext;
import app.data.model.VersionCheck;
import app.ui.subpage2.QrScanPage;

import de.zentedor.tools.ui.support.DataConsumer;

public final class QrCodeAction extends AbstractAction implements Availability, DataConsumer<ResourceContext.ContextProvider> {
    /**
     * null means not yet checked; after the first isAvailable call it holds the cached result.
     */
    private Boolean available;

    public QrCodeAction() {
        super();
        this.available = null;
    }

    @Override
    public final boolean isAvailable(Context context) {
        // The check runs only once, so later calls return the first result even when given a
        // different context.
        if (this.available == null) {
            this.available = Boolean.valueOf(VersionCheck.isSupported(context));
        }
        return this.available.booleanValue();
    }

    @Override
    public final void accept(ResourceContext.ContextProvider contextProvider) {
        QrScanPage.launchScanner(contextProvider.getContext());
    }
}
