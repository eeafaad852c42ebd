package app.download.hooks.request;

import app.data.model.ResourceContext;

import java.io.IOException;

/**
 * Changes the request URL, held in the builder, before the connection is opened.
 */
public interface UrlModifier {
	void modify(ResourceContext context, StringBuilder url) throws IOException;
}
