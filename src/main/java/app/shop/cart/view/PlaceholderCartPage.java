/*
 * An ApiResponse with no body of its own, used as the response class for CartSessionFactory
 * requests: it parses, reads, writes and resets nothing beyond the base.
 */
package app.shop.cart.view;

import api.crypto.request.ApiResponse;

import app.data.model.ResourceContext;
import app.data.model.XmlReaderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class PlaceholderCartPage extends ApiResponse {
    @Override
    protected final void onParseBody(ResourceContext context, Node bodyRoot) {
    }

    @Override
    protected final boolean readField(XmlReaderFactory reader) {
        return false;
    }

    @Override
    protected final void writeBody(Document document, Node root) {
    }

    @Override
    protected final void resetSubclass() {
    }
}
