/*
 * Action that is configured from two XML attributes and run later. onNode stores a resource id
 * from plist and a flag from isImprint, and accept starts PersonListScreen with the context and
 * both values. It is always available, and each value keeps its default of 0 or false when its
 * attribute is absent.
 */
package app.config;

import android.content.Context;

import app.data.model.ResourceContext;
import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;
import app.ui.subpage2.PersonListScreen;

import de.zentedor.tools.ui.support.DataConsumer;

public final class ImprintAction implements ResourceFactory, Availability, DataConsumer<ResourceContext.ContextProvider> {
    private int plist = 0;

    private boolean imprint = false;

    public ImprintAction() {
    }

    @Override
    public final boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
        // Child elements are not handled; only attributes of this element are read.
        if (!xmlResourceReader.isAttributeAt(i)) {
            return false;
        }
        if (xmlResourceReader.isAttributeNamed("plist")) {
            this.plist = xmlResourceReader.currentAttribute().getResourceIdOfType(9);
        } else if (!xmlResourceReader.isAttributeNamed("isImprint")) {
            return false;
        } else {
            this.imprint = xmlResourceReader.currentAttribute().toBoolean();
        }
        return true;
    }

    @Override
    public final void accept(ResourceContext.ContextProvider contextProvider) {
        PersonListScreen.start(contextProvider.getContext(), this.plist, this.imprint);
    }
}
