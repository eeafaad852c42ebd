/*
 * Wraps an action, held in the inherited wrapped field, in LocaleMatcher.DelegatingMatcher so that
 * it can join a matcher list. accept forwards the context provider to that wrapped action.
 */
package app.config;

import app.data.model.ResourceContext;
import app.data.model.XmlResourceReader.ResourceFactory;
import d.a.d.m.locale.LocaleMatcher;

import de.zentedor.tools.ui.support.DataConsumer;

public final class WrapperAction<Type extends ResourceFactory & DataConsumer<ResourceContext.ContextProvider>> extends LocaleMatcher.DelegatingMatcher<Type> implements DataConsumer<ResourceContext.ContextProvider> {
    public WrapperAction(Type type) {
        super(type);
    }

    @Override
    public final void accept(ResourceContext.ContextProvider contextProvider) {
        ((DataConsumer) this.wrapped).accept(contextProvider);
    }
}
