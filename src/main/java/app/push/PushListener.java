/*
 * Adapts push client events to a subclass hook and wraps FcmManager calls for topics, dialog
 * builders, registration and token checks. attachToClient installs this object as a client's
 * callback, after which onEvent forwards events to onMessage along with their code.
 */
package app.push;

import java.util.Collection;

import app.core.storage.Consumer;
import app.data.model.ResourceContext;
import app.push.settings.AppConfig;
import de.zentedor.tools.ui.DialogBuilder;

public abstract class PushListener implements FcmManager.PushCallback
{
	@Override
	public final void onEvent(ResourceContext context, Object callback, int code)
	{
		// Events whose source is not a PushClient are dropped without notice.
		if (callback instanceof FcmManager.PushClient)
			onMessage(context, code);
	}
	
	
	protected abstract void onMessage(ResourceContext context, int code);
			
	
	

	public final void updateTopics(ResourceContext context, Collection<String> topics)
	{
		FcmManager.createClient(context).describeStatus(topics);
	}
	
	
	
	
	
	/**
	 * Takes the dialog config and push mode from the host holder, whereas
	 * createDefaultNotificationBuilder takes both from a plain ResourceContext.
	 */
	protected final DialogBuilder createNotificationBuilder(ResourceContext.ContextHolder hostContext)
	{
		return AppConfig.getDialogConfigFromContext(hostContext).buildDialog(new FcmManager.PushPromptDialog(), FcmManager.getInstance(hostContext).getPushMode());
	}
	
	
	
	protected final DialogBuilder createDefaultNotificationBuilder(ResourceContext context)
	{
		return AppConfig.getDialogConfig(context).buildDialog(new FcmManager.PushPromptDialog(), FcmManager.createClient(context).getPushMode());
	}
	
	
	public final void registerCallback(ResourceContext context, Consumer<FcmManager.PushClient> callback)
	{
		FcmManager.register(context, callback);
	}
	
		
	
	protected void attachToClient(ResourceContext context)
	{
		FcmManager.createClient(context).setCallback(this);
	}
	
	
	

	/**
	 * True exactly when FcmManager reports a stored token for this host.
	 */
	protected final boolean isEnabled(ResourceContext.ContextHolder hostContext)
	{
		return FcmManager.getInstance(hostContext).hasToken();
	}
}
