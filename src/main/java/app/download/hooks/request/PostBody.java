package app.download.hooks.request;

import app.data.model.ResourceContext;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Body of a POST request: AbstractUrlLoader posts when one is set, asks it for the Content-Type
 * header and lets it write the body.
 */
public interface PostBody {
	String getContentType(ResourceContext context);

	void writeTo(ResourceContext context, OutputStream out) throws IOException;
}
