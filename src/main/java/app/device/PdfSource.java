/*
 * Configuration parsed from an XML document, holding a serial number and a page configuration,
 * used to open a resource stream matched on them. One static instance is kept. initialize replaces
 * it with one built from a document, and getInstance creates one from a null document if none
 * exists yet.
 */
package app.device;

import android.content.Context;

import app.config.AppConfig;
import app.core.StringUtils;
import app.data.model.FileUtils;
import app.data.model.ResourceContext;
import app.device.message.ConfigurationBase;
import app.device.model.DrufiMode;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class PdfSource extends ConfigurationBase<ItemInfo> {

    private PdfSource(ResourceContext resourceContext, Document document) {
        super(resourceContext, document);
    }

    @Override
    protected final ItemInfo parseMessage(Node node) {
        return new ItemInfo(node);
    }

    public final AppConfig.ConnectSection.ConnectSettings.PageBase getCache() {
        return this.page;
    }

    public final String getTitle() {
        // Trimmed for display, while hasContent and openStream use the untrimmed serial number.
        return StringUtils.trim(this.serialNumber);
    }

    public final boolean isRegistrationSlave() {
        return this.page.hasFeature(1);
    }

    public final boolean hasContent() {
        // True only when the serial number is non-empty and the page reports itself as the main
        // page.
        return StringUtils.isNotEmpty(this.serialNumber) && this.page.isMainPage();
    }

    public final InputStream openStream(final Context context, final boolean b) {
        // b chooses DrufiMode.daWithDrufi over daWithoutDrufi. The page resolves the resource from
        // that mode and the serial number, with every other argument passed as null.
        return FileUtils.openResourceStream(context, this.page.resolveMatch(null, b ? DrufiMode.daWithDrufi : DrufiMode.daWithoutDrufi, this.serialNumber, null, null, null));
    }

    private static PdfSource instance;

    public static final PdfSource getInstance(final ResourceContext.ContextHolder contextHolder) {
        if (PdfSource.instance == null) {
            // The fallback instance uses the holder's thread-safe context and no document.
            PdfSource.instance = new PdfSource(contextHolder.getThreadSafeContext(), null);
        }
        return PdfSource.instance;
    }

    public static final void initialize(final ResourceContext resourceContext, final Document document) {
        // Replaces any existing instance unconditionally, including one made by getInstance.
        PdfSource.instance = new PdfSource(resourceContext, document);
    }
}
