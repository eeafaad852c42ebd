/*
 * Bundles a command prefix with a list of command strings and turns them into queries. send builds
 * a key-list query for the commands, and createStatusRequest builds a Wi-Fi state query for the
 * same prefix. The parcel layout is the prefix first, then the string list. The private parcel
 * constructor reads them back in that order, so writeToParcel and that constructor must change
 * together.
 */
package app.device.config;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.ListUtils;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;

import java.util.ArrayList;

/** Grouped configuration requests for a device. */
public final class CommandBatch implements Parcelable {

	public static final Parcelable.Creator<CommandBatch> CREATOR = new Parcelable.Creator<CommandBatch>() {
		@Override
		public final CommandBatch createFromParcel(Parcel source) {
			return new CommandBatch(source);
		}

		@Override
		public final CommandBatch[] newArray(int size) {
			return new CommandBatch[size];
		}
	};
	private final CommandPrefix commandPrefix;
	private final ArrayList<String> commands;

	private CommandBatch(Parcel source) {
		this.commandPrefix = CommandPrefix.readFromParcel(source);
		this.commands = ParcelUtils.readStringArrayList(source);
	}

	public CommandBatch(CommandPrefix commandPrefix, ArrayList<String> commands) {
		this.commandPrefix = commandPrefix;
		this.commands = commands;
	}

	/**
	 * Query used to send commands.
	 * @return query to send the commands, or null if there are none
	 */
	@SuppressLint({"MissingPermission", "Range"})
	public final KeyListQuery send(ResourceContext context) {
		if(DebugLog.enabled)
			DebugLog.log(this, "send commands for prefix: " + this.commandPrefix.getPrefix());
		// An empty list gives null instead of a query, so callers have to check for null before
		// running the result.
		return ListUtils.isEmpty(this.commands) ? null : new KeyListQuery(context, this.commandPrefix, this.commands);
	}

	/**
	 * Create status request query.
	 * @return request for status
	 */
	@SuppressLint("MissingPermission")
	public final WifiStateQuery createStatusRequest(ResourceContext context) {
		return new WifiStateQuery(context, this.commandPrefix);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		CommandPrefix.writeTo(dest, this.commandPrefix);
		ParcelUtils.writeStringList(dest, this.commands);
	}
}
