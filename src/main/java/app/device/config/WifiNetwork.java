/*
 * Holds one Wi-Fi network's SSID read from JSON, consuming the security and rssi values without
 * storing them. WifiNetworkSet reads the WFL array into new instances and can drop later entries
 * that share an SSID. WifiNetworkList wraps a list of networks as a range, labelling each index
 * with its SSID. It parcels the superclass state first and the networks after it, and restores
 * them in that same order.
 */
package app.device.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.ListUtils;
import app.core.StringUtils;
import app.data.model.JsonReader;
import app.data.model.JsonReader.Document2;
import app.data.model.JsonReader.ItemFactory;
import app.data.model.JsonReader.ListHandler;
import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.widget.range.base.BaseRange;

import java.util.ArrayList;

public final class WifiNetwork
implements Document2, Parcelable
{
	private String ssid = "";
	private WifiNetwork() {}
	private WifiNetwork(Parcel src) {
		this.ssid = ParcelUtils.readNullableString(src);
	}
	@Override
	public boolean readField(JsonReader parser, int level) {
		if(parser.isValueAt(level)) {
			if(parser.isNamed("ssid")) this.ssid = parser.value().toString();
			else if (!parser.hasAnyName("security", "rssi")) return false;
			return true;
		}
		return false;
	}
	public String getSsid() { return this.ssid; }
	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dst, int flags) {
		ParcelUtils.writeStringValue(dst, this.ssid);
	}
	public static final class WifiNetworkSet
	extends ArrayList<WifiNetwork>
	implements ListHandler
	{
		public WifiNetworkSet() { super(); }
		@Override
		public boolean readField(JsonReader parser, int level) {
			// Only an array named getWFL or WFL is read, and each element is filled into a fresh
			// network made by the factory.
			if(parser.isArrayAt(level) && parser.hasAnyName("getWFL", "WFL")) {
				parser.readArray(this, new ItemFactory<WifiNetwork>() {
					@Override
					public WifiNetwork create() {
						return new WifiNetwork();
					}
				});
				return true;
			}
			return false;
		}
		// keeps the first network of each SSID
		@Override
		public void removeDuplicates() {
			for(int index = 0; index < this.size(); ++index) {
				String current = this.get(index).getSsid();
				// listSize shrinks on each removal, and compareTo advances only when nothing was
				// removed, so the element shifted into place is checked too; for example, SSIDs A,
				// B, A, A become A, B after the first pass.
				for(int compareTo = index + 1, listSize = this.size(); compareTo < listSize; ) {
					if(StringUtils.areEqual(current, this.get(compareTo).getSsid())) {
						this.remove(compareTo);
						listSize--;
					} else compareTo++;
				}
			}
		}
	}
	public static final class WifiNetworkList
	extends BaseRange
	{
		private final ArrayList<WifiNetwork>
			networks;
		private WifiNetworkList() {
			this.networks = new ArrayList<WifiNetwork>();
		}
		public WifiNetworkList(ArrayList<WifiNetwork> src) {
			// The given list itself is stored, not a copy, and the count is taken from its size
			// only once, here.
			this.networks = src;
			this.setCount(src.size());
		}
		@Override
		public void readFromParcel(Parcel src) {
			super.readFromParcel(src);
			// The private constructor used by the creator gives an empty list, which is filled
			// here after the superclass state has been read.
			ParcelUtils.readTypedListInto(src, this.networks, WifiNetwork.CREATOR);
		}
		@Override
		protected String formatLabel(Context context, int index) {
			// An index outside the list gives a null label instead of throwing.
			return ListUtils.isValidIndex(this.networks, index) ?
					 this.networks.get(index).ssid : null;
		}
		@Override
		public void writeToParcel(Parcel dst, int flags) {
			super.writeToParcel(dst, flags);
			ParcelUtils.writeTypedList(dst, this.networks);
		}
		public static final Parcelable.Creator<WifiNetworkList>
			CREATOR = new ParcelLoadable.LoadableCreator<WifiNetworkList>() {
			@Override
			protected WifiNetworkList newInstance() { return new WifiNetworkList(); }
			@Override
			public WifiNetworkList[] newArray(int size) { return new WifiNetworkList[size]; }
		};
	}
	public static final Parcelable.Creator<WifiNetwork>
		CREATOR = new Parcelable.Creator<WifiNetwork>() {
			@Override
			public WifiNetwork createFromParcel(Parcel src) { return new WifiNetwork(src); }
			@Override
			public WifiNetwork[] newArray(int size) { return new WifiNetwork[size]; }
		};
}
