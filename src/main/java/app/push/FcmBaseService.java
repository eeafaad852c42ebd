package app.push;

import app.core.Session;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import de.zentedor.tools.fcm.bll.FcmMessageHandler;

public abstract class FcmBaseService extends androidx.core.app.JobIntentService
{
	private ResourceContext	push	= null;	
	
	
	
	
	/**
	 * Stores the token in a background thread; if the client does not report yet,
	 * checks again after 30 seconds and shows a notification if needed.
	 */
	protected final void refreshToken(final String token)
	{
		// Created once per service instance and shared with the background threads below.
		if (push==null)
			push = new ResourceContext(this);
		
		new Thread(new Runnable() 
		{
			@Override
			public final void run() 
			{
				// The token is stored before the client is asked, so shouldNotify sees the new
				// token.
				FcmMessageHandler.loadData(push, messageData -> messageData.setToken(token));

				boolean initialized = FcmManager.createClient(push).shouldNotify(true);
				
				// When shouldNotify(true) is false, the check is repeated once after 30 s on a
				// separate Session.
				if (!initialized)
					new Session()
					{
						@Override
						public final void run() 
						{
							try
							{
								Thread.sleep(30 * 1000); // 30 seconds

								// check again, also whether the prompt dialog was initialised meanwhile
								if (!(FcmManager.createClient(push).shouldNotify(false) || FcmManager.PushPromptDialog.isInitialized()))
									FcmMessageHandler.showNotification(push);
							}
							catch (Exception ex) 
							{
								// Any failure, including an interrupted sleep, is logged and no
								// notification is shown.
								DebugLog.error(this, ex, true);
							}
						}
					}.start();
			}
		}).start();
	}
}
