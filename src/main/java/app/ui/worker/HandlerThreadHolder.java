/*
 * Gives a Session a lazily created HandlerThread named after the runtime class, which is stopped
 * when the session is interrupted. stopHandlerThread drops the reference before quitting, so a
 * later getHandlerThread builds a new thread.
 */
package app.ui.worker;

import android.os.Handler;
import android.os.HandlerThread;

import app.core.Session;
import app.data.model.ResourceContext;

public abstract class HandlerThreadHolder extends Session
{

	protected final ResourceContext owner;
	
	
	private HandlerThread	handlerThread	= null;
	
	
	
	
	protected HandlerThreadHolder(ResourceContext owner)
	{
		this.owner = owner;
	}

	
	
	
	protected final Handler getHandler()
	{
		return handlerOf(getHandlerThread());
	}
	

	protected final synchronized HandlerThread getHandlerThread()
	{
		if (handlerThread==null)
		{
			this.handlerThread = new HandlerThread(this.getClass().getName());
		
			// If the session is already interrupted, the thread is created but returned unstarted.
			if (!isInterrupted())
				handlerThread.start();
		}
		
		return handlerThread;
	}
	
	
	protected synchronized void stopHandlerThread()
	{
		HandlerThread handlerThread = this.handlerThread;
		
		this.handlerThread = null;
		
		if (handlerThread!=null)
			handlerThread.quit();
	}
	
	
	
	@Override
	public void interrupt()
	{
		if (this.handlerThread!=null)	
			stopHandlerThread();
		
		super.interrupt();
	}
}
