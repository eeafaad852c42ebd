package app.ui.worker;

import app.core.Session;

/**
 * Gives helpers access to the thread and to its interrupt state.
 */
public interface Interruptible
{
	/**
	 * Tells if the thread was interrupted.
	 */
	public boolean isInterrupted();

	public Thread getThread();

	
	

	
	public static class InterruptibleHelper
	{
		
		/**
		 * Calls Session#sleep() with an interval of 300 ms.
		 */
		public static final void sleep(Interruptible thread, long millis)
		{
			sleepWithInterval(thread, millis, 300);
		}

		
		
		
		public static final void sleepWithInterval(Interruptible thread, long millis, long interval)
		{
			// Uses the thread returned by getThread(), not the caller's thread.
			Session.sleep(thread.getThread(), millis, interval);
		}

		
		
	
		/**
		 * Throws an InterruptedException if the thread was interrupted.
		 */
		public static final void checkInterrupted(Interruptible thread)
			throws InterruptedException
		{
			if (thread.isInterrupted())
				throw (new InterruptedException("Interrupted"));
		}
	}
}
