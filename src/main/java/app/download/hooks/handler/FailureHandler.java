package app.download.hooks.handler;

import app.data.model.ResourceContext;
import app.download.AbstractUrlLoader;

/**
 * Told when a loader has failed.
 */
public interface FailureHandler {
	void handle(AbstractUrlLoader<?> loader, ResourceContext context) throws Exception;
}
