/*
 * Action with no XML settings that is always available and, when run, hands the context provider
 * to ConnectSubpage.openLoginOrSetup.
 */
package app.config;

import app.data.model.ResourceContext;
import app.ui.subpage.ConnectSubpage;

import de.zentedor.tools.ui.support.DataConsumer;

public final class ConnectAction extends GatedAction implements DataConsumer<ResourceContext.ContextProvider> {
    public ConnectAction() {
        super();
    }

    @Override
    public final void accept(ResourceContext.ContextProvider contextProvider) {
        ConnectSubpage.openLoginOrSetup(contextProvider);
    }
}
