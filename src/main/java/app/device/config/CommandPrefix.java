/*
 * Holds a command prefix string and the network binding used to reach a device, and carries both
 * across parcels. writeToParcel writes the prefix and then the binding, and the parcel constructor
 * reads them back in that same order. The static readFromParcel and writeTo helpers store the
 * whole object as a nested parcelable inside containing classes such as CommandBatch.
 */
package app.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.net.binding.NetworkBinding;

/** Network binding and prefix for command clients. */
public final class CommandPrefix implements Parcelable {

	/** Binding details to connect to device. */
	private final NetworkBinding config;
	/** Command prefix. */
	private final String prefix;

	private CommandPrefix(Parcel source) {
		this.prefix = ParcelUtils.readNullableString(source);
		this.config = NetworkBinding.readFrom(source);
	}

	public CommandPrefix(String prefix, NetworkBinding config) {
		this.prefix = prefix;
		this.config = config;
	}

	public static final CommandPrefix readFromParcel(Parcel source) {
		return ParcelUtils.readParcelableOfType(source, CommandPrefix.class);
	}

	public static final void writeTo(Parcel dest, CommandPrefix config) {
		ParcelUtils.writeParcelableDirect(dest, config);
	}

	final NetworkBinding getConfig() {
		return this.config;
	}

	final String getPrefix() {
		return this.prefix;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final String toString() {
		// The text form is just the prefix, so logs and string joins show the prefix but never the
		// binding.
		return this.prefix;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeStringValue(dest, this.prefix);
		NetworkBinding.writeTo(dest, this.config);
	}

	public static final Parcelable.Creator<CommandPrefix> CREATOR = new Parcelable.Creator<CommandPrefix>() {
		@Override
		public final CommandPrefix createFromParcel(Parcel source) {
			return new CommandPrefix(source);
		}

		@Override
		public final CommandPrefix[] newArray(int size) {
			return new CommandPrefix[size];
		}
	};
}
