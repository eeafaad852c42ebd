package app.push;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.data.model.DebugLog;

/**
 * Prepares the push cache when the provider is created.
 * 
 *	Does nothing in:
 *	<li>insert</li>
 *	<li>query</li>
 *	<li>update</li>
 *	<li>delete</li>
 */
public abstract class PushInitProvider extends ContentProvider 
{
	/**
	 * Called from onCreate after the push cache was prepared.
	 */
	protected abstract void onInit();
	
	
	/**
	 * A ContentProvider is created at process start on the main thread, before
	 * Application.onCreate, which makes it a hook for early setup.
	 */
	@Override
	public final boolean onCreate()
	{
		if (DebugLog.enabled)
			DebugLog.log(this, "onCreate");
		
		Context context = getContext();
		// Without a context the cache setup is skipped, but onInit still runs.
		if (context!=null)
			PushCache.ensureConfigured(context);
		
		onInit();
		
		return false;
	}


	@Override
	public final Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}


	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}


	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}


	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}


	@Override
	public final String getType(Uri uri)
	{
		return null;
	}
}
