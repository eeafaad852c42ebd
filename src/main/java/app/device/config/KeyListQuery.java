package app.device.config;

import java.util.List;

import app.data.model.DebugLog;
import app.data.model.JsonReader;
import app.data.model.JsonReader.FlagReader;
import app.data.model.ResourceContext;
import app.auth.scopedload.ScopedStreamLoader.ScopedStream;

/**
 * data load task checking that a value can be read for the given keys
 */
public final class KeyListQuery extends DataLoadTask<KeyListQuery.ValueFlagReader, Object>
{
	// the list of keys to check
	private final List<String> keys;

	/**
	 * read the given keys
	 *
	 * @param resCtx  is a resource context
	 * @param cmdPrefix is the command prefix
	 * @param reqKeys is a list of requested keys
	 */
	KeyListQuery( ResourceContext resCtx, CommandPrefix cmdPrefix, List<String> reqKeys )
	{
		super( resCtx, cmdPrefix, new ValueFlagReader(), 3, 0L, 0L, false );
		// The list is kept as given and returned unchanged by requestKeys.
		this.keys = reqKeys;
	}

	/**
	 * configure the request for loading the data
	 *
	 * @param request is the request to configure
	 */
	@Override
	final void configureRequest( ScopedStream request )
	{
		// This uses a shorter 5-second timeout than the WiFi queries, applied after the base
		// configuration.
		super.configureRequest( request );
		// timeout: 5 sec
		request.setConnectTimeout( 5000 );
	}

	/**
	 * resolve a list of (request) keys from the given resolver
	 *
	 * @param queryResolver is a resolver instance for extracting related objects where applicable
	 * @return the list of keys to load using the request
	 */
	@Override
	protected final List<String> requestKeys( ValueFlagReader queryResolver )
	{
		return this.keys;
	}

	@Override
	final Object buildResult( ValueFlagReader queryResolver )
	{
		// The result is a constant. Success is decided by isReady.
		return true;
	}

	@Override
	final boolean isReady( ValueFlagReader loadedValueReader )
	{
		// The task is ready only if at least one value of any kind was read for the requested
		// keys.
		return super.isReady( loadedValueReader ) && loadedValueReader.isFound();
	}

	/**
	 * reader helper that records whether any value has been read
	 */
	static final class ValueFlagReader implements FlagReader
	{
		// found flag
		private boolean found;

		public ValueFlagReader()
		{
			// Starts false, so a response with no values leaves the task not ready.
			this.found = false;
		}

		@Override
		public final boolean readField( JsonReader source, int flags )
		{
			if ( source.isValueAt( flags ) ) {
				// Any scalar value counts as found, whatever its key or content.
				this.found = true;

				if ( DebugLog.enabled ) {
					DebugLog.log( this, "read \"" + source.getName() + "\" - value: \"" + source.value().toString() + "\"" );
				}

				return true;
			}
			else if ( source.isArrayAt( flags ) || source.isObjectAt( flags ) ) {
				if ( DebugLog.enabled ) {
					DebugLog.log( this, "read \"" + source.getName() + "\" - value: [[array or object]]" );
				}

				this.found = true;
				return true;
			}
			else {
				// Returning false leaves the element unconsumed by this reader.
				return false;
			}
		}

		/**
		 * check if any value has been read
		 *
		 * @return true if a value has been read at least once, false otherwise
		 */
		final boolean isFound()
		{
			return this.found;
		}

		@Override
		public final void clear()
		{
			// Clearing resets the flag, so isFound reflects only reads made since the last clear.
			this.found = false;
		}
	}
}
