package app.device.config;

import java.util.ArrayList;
import java.util.List;

import app.water.setup.ConnectionState;
import app.data.model.DebugLog;
import app.data.model.JsonReader;
import app.data.model.JsonReader.Document2;
import app.data.model.ResourceContext;
import app.auth.scopedload.ScopedStreamLoader.ScopedStream;

/**
 * wifi state configuration data load task
 */
final class WifiStateQuery extends DataLoadTask<WifiStateQuery.WifiStateReader, Object>
{
	/**
	 * get the WiFi connection state
	 *
	 * @param resCtx is a resource context
	 * @param prefix is the command prefix
	 */
	WifiStateQuery( ResourceContext resCtx, CommandPrefix prefix )
	{
		super( resCtx, prefix, new WifiStateReader(), 5, 2000L, 0L, true );
	}

	/**
	 * configure the request for loading the data
	 *
	 * @param request is the request to configure
	 */
	@Override
	final void configureRequest( ScopedStream request )
	{
		// The timeout is set after the base configuration, so these 20 seconds override whatever
		// the base applied.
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
	protected final List<String> requestKeys( WifiStateReader queryResolver )
	{
		List<String> result = new ArrayList<String>();
		// This query always asks for the single WFS key.
		result.add( "get/WFS" );

		return result;
	}

	@Override
	final Object buildResult( WifiStateReader queryResolver )
	{
		// The result is a constant. What matters is whether isReady accepted the loaded state.
		return true;
	}

	@Override
	final boolean isReady( WifiStateReader inputObject )
	{
		// The task is ready only when the last WFS value read maps to csConnected. Any other
		// state, including the starting default, keeps it not ready.
		return super.isReady( inputObject ) && inputObject.isConnected();
	}

	/**
	 * the helper class reading the WiFi connection state from the response
	 */
	static final class WifiStateReader implements Document2
	{
		private ConnectionState state;

		WifiStateReader()
		{
			// Starting at the default (disconnected) state keeps isConnected false until a WFS value has actually been
			// read.
			this.state = ConnectionState.DEFAULT;
		}

		@Override
		public final boolean readField( JsonReader source, int flags )
		{
			if ( source.isValueAt( flags ) ) {
				if ( source.hasAnyName( "getWFS", "WFS" ) ) {
					int status = source.value().asInt();

					if ( DebugLog.enabled ) {
						DebugLog.log( this, source.getName() + ": " + status );
					}

					// Each WFS value overwrites the previous one, so the last value read wins.
					this.state = ConnectionState.byId( status );
					return true;
				}
			}

			return false;
		}

		final boolean isConnected()
		{
			return ConnectionState.csConnected == this.state;
		}
	}
}
