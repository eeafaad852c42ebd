/*
 * Action with no XML settings that is always available and, when run, passes the context provider
 * to GuardedSubpageActivity.showStatusAction.
 */
package app.config;

import app.data.model.ResourceContext;
import app.subpage.GuardedSubpageActivity;

import de.zentedor.tools.ui.support.DataConsumer;

public final class BriteRexAction extends GatedAction implements DataConsumer<ResourceContext.ContextProvider> {
    public BriteRexAction() {
        super();
    }

    @Override
    public final void accept(ResourceContext.ContextProvider contextProvider) {
        GuardedSubpageActivity.showStatusAction(contextProvider);
    }
}
