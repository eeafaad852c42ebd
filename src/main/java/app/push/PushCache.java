/*
 * Opens payload locations in a shared "csfcm" cache area. Before the first use in the process, it
 * deletes old entries from that area; both openCache and PushInitProvider.onCreate go through
 * ensureConfigured.
 */
package app.push;

import android.content.Context;

import app.core.storage.StorageLocation;
import app.data.model.CacheCleaner;
import app.data.model.Payload;

public final class PushCache
{
	public static final Payload openCache(Context context, String subDirName)
	{
		ensureConfigured(context);

		return (new Payload()).applyLocation(subDirName, StorageLocation.stCache, "csfcm", true, null);
	}
	
	
	
	
	

	
	private static Object	initialized = null;
	
	
	
	
	/**
	 * The L suffix is required because the age limit is larger than the int range.
	 */
	static final void ensureConfigured(Context context)
	{
		if (initialized==null)
			synchronized(PushCache.class)
			{
				if (initialized==null)
				{
					// 50 days
					CacheCleaner.clean(context, StorageLocation.stCache, "csfcm", 4320000000L);
					
					// The flag is set only after cleaning, so a caller that was waiting on the
					// lock sees it and skips a second cleanup.
					initialized = Boolean.TRUE;
				}
			}
	}
}
