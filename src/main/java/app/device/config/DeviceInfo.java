/*
 * Holds a device's name and version, restored from a Parcel or filled from XML attributes or JSON
 * values, and written back to a Parcel in the same order: name, then version. The three empty
 * protected hooks are there for subclasses to override.
 */
package app.device.config;

import android.os.Parcel;

import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.water.setup.Registrar;
import app.water.setup.ResultListener;

import org.w3c.dom.Node;

public abstract class DeviceInfo
extends ParcelableBase
implements ResultListener, Registrar {
	protected String name, version;
	protected DeviceInfo(Parcel src) {
		// A null parcel creates a blank instance with empty strings rather than nulls.
		if(src == null) {
			this.name = "";
			this.version = "";
		} else {
			this.name = ParcelUtils.readNullableString(src);
			this.version = ParcelUtils.readNullableString(src);
		}
	}
	@Override
	public void writeToParcel2(Parcel target) {
		ParcelUtils.writeStringValue(target, this.name);
		ParcelUtils.writeStringValue(target, this.version);
	}
    protected void writeXmlChildren(XmlRequestBuilder builder, Node parent) { }
	protected void applyOptions(FlaggedList sList) { }
	protected void onNameChanged(Node parent) { }
	protected boolean parseInfoAttribute(Node n, String e, String v) {
		if(e.equalsIgnoreCase("getSRN")) {
			this.name = StringUtils.clean(v);
			// Only the XML path calls onNameChanged; a name read from JSON does not trigger it.
			this.onNameChanged(n);
		}
		else if(e.equalsIgnoreCase("getVER")) this.version = StringUtils.clean(v);
		else return false;
		return true;
	}
	protected boolean handleOtherAttribute(boolean flag, String e, Node n) {
		return false;
	}
	
	protected boolean parseJsonInfo(JsonReader parser, int level) {
		if(parser.isValueAt(level)) {
			if(parser.hasAnyName("getSRN", "SRN")) this.name = parser.value().toString();
			else if (parser.hasAnyName("getVER", "VER")) this.version = parser.value().toString();
			else if (!parser.hasAnyName("getTYP", "TYP")) return false;
			return true;
		}
		return false;
	}
}
