package app.download.hooks.handler;

import app.data.model.ResourceContext;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Sets request headers on the connection before it connects; runs after the loader's own headers.
 */
public interface RequestModifier {
	void modify(ResourceContext context, URLConnection connection) throws IOException;
}
