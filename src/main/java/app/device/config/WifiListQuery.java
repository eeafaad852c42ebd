package app.device.config;

import java.util.ArrayList;
import java.util.List;

import app.data.model.ResourceContext;
import app.auth.scopedload.ScopedStreamLoader.ScopedStream;

/**
 * wifi connections configuration data load task
 */
public final class WifiListQuery extends DataLoadTask<WifiNetwork.WifiNetworkSet, WifiNetwork.WifiNetworkSet>
{
	/**
	 * get the list of the WiFi connections
	 *
	 * @param resCtx  is a resource context
	 * @param cmdPrefix is the command prefix
	 */
	public WifiListQuery( ResourceContext resCtx, CommandPrefix cmdPrefix )
	{
		super( resCtx, cmdPrefix, new WifiNetwork.WifiNetworkSet(), 5, 2000L, 0L, false );
	}

	/**
	 * configure the request for loading the data
	 *
	 * @param request is the request to configure
	 */
	@Override
	final void configureRequest( ScopedStream request )
	{
		// Runs after the base configuration, so the 20-second timeout takes precedence.
		super.configureRequest( request );
		// timeout: 20 sec
		request.setConnectTimeout( 20000 );
	}

	/**
	 * resolve a list of (request) keys from the given resolver
	 *
	 * @param queryResolver is a resolver instance for extracting related objects where applicable
	 * @return a valid list of key to load using the request (cannot be null)
	 */
	@Override
	protected final List<String> requestKeys( WifiNetwork.WifiNetworkSet queryResolver )
	{
		List<String> result = new ArrayList<String>();
		// This query always asks for the single WFL key.
		result.add( "get/WFL" );

		return result;
	}

	@Override
	final WifiNetwork.WifiNetworkSet buildResult( WifiNetwork.WifiNetworkSet loadedKeys )
	{
		// The loaded key list is returned as the result itself.
		return loadedKeys;
	}

	@Override
	final boolean isReady( WifiNetwork.WifiNetworkSet inputObject )
	{
		// An empty list keeps the task not ready. At least one entry must have been loaded.
		return super.isReady( inputObject ) && inputObject.size() > 0;
	}
}
