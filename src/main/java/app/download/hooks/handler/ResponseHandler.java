package app.download.hooks.handler;

import app.data.model.ResourceContext;

import java.net.URLConnection;

/**
 * Reads the response status and headers of a connection.
 */
public interface ResponseHandler {
	void handle(ResourceContext context, URLConnection connection, int responseCode);
}
