/*
 * Action configured by a single xml attribute that holds a resource id. accept opens MapScreen
 * with that id, which stays 0 if the attribute never appeared.
 */
package app.config;

import app.data.model.ResourceContext;
import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;
import app.ui.subpage2.MapScreen;

import de.zentedor.tools.ui.support.DataConsumer;

public final class XmlAction implements ResourceFactory, DataConsumer<ResourceContext.ContextProvider> {
    private int xmlId = 0;

    public XmlAction() {
    }

    @Override
    public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
        // Every other attribute and every child element returns false, so wrapping entries such as
        // ContactEntry go on to their own checks.
        if (!xmlResourceReader.isAttributeAt(i) || !xmlResourceReader.isAttributeNamed("xml")) {
            return false;
        }
        this.xmlId = xmlResourceReader.currentAttribute().getResourceIdOfType(11);
        return true;
    }

    @Override
    public final void accept(ResourceContext.ContextProvider contextProvider) {
        MapScreen.start(contextProvider.getContext(), this.xmlId);
    }
}
