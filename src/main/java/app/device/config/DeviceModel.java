/*
 * Binds a contact owner, a device kind and a parcelable DeviceInfo into one device entry.
 * DeviceInfo is filled from XML attributes or a parcel, and the model reads its fields through
 * getters. computeValue needs a collection from setCollection first. It then asks the collection's
 * settings to resolve a match from the kind's type, the handler, the device name, the owner id, a
 * cached firmware Version and the sort key. The Version is built lazily from the firmware string.
 */
package app.device.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.contact.sync.XmlUtils;
import app.contact.sync.model.Contact;
import app.core.StringUtils;
import app.core.Version;
import app.data.model.DebugLog;
import app.data.model.FileUtils;
import app.data.model.ParcelUtils;
import app.data.model.XmlUtil;
import app.device.message.AreaGroup;
import app.device.message.AreaNode;
import app.device.model.DrufiMode;
import app.device.model.SystemStatus;
import app.device.model.ValveState;

public abstract class DeviceModel<Area extends AreaNode<Collection>, Collection extends AreaGroup<Area, Bll, Collection>, Bll extends DeviceModel<Area, Collection, Bll>> {

	protected final Contact owner;
	protected Collection collection = null;
	protected final DeviceKind statusKey;
	private final DeviceInfo info;

	/**
	 * Stays null until getCache first runs. The AtomicReference then holds createCache's result,
	 * even a null one, so createCache is called only once.
	 */
	private AtomicReference<Version> cache = null;

	protected DeviceModel(Contact owner2, DeviceKind status, DeviceInfo info1) {
		owner = owner2;
		statusKey = status;
		info = info1;
	}

	/**
	 * The default returns null, so getCache yields null unless a subclass overrides this.
	 */
	protected Version createCache(String version) {
		return null;
	}

	protected static int getDeviceKey(Node node) {
		return XmlUtils.getInt(node, "dk", 0);
	}

	private Version getCache() {
		if (cache == null)
			cache = new AtomicReference<Version>(createCache(info.firmwareVersion));
		return cache.get();
	}


	protected DrufiMode createHandler() {
		return null;
	}

	public static DeviceInfo getInfo(DeviceModel<?, ?, ?> in) {
		return in.info;
	}

	public static InputStream openResource(Context ctx, int resId) {
		return FileUtils.openResourceStream(ctx, resId);
	}

	public final String getClientGroup() {
		return info.clientGroup;
	}

	public final int getSortOrder() {
		return info.sortOrder;
	}

	public final int getSortKey() {
		return info.sortKey;
	}

	public final DeviceKind getStatusKey() {
		return statusKey;
	}

	public final int computeValue() {
		// Returns 0 until setCollection has supplied a collection.
		if (collection == null)
			return 0;
		return collection.getSettings().resolveMatch(statusKey.getType(), createHandler(), info.deviceName, owner.getId(), getCache(), info.sortKey);
	}

	public final String getDeviceName() {
		return info.deviceName;
	}

	protected DeviceInfo getInfoData() {
		return info;
	}

	protected static ValveState parseVoltage(String value) {
		// An unparseable or missing value gives null rather than a ValveState.
		Integer mv = StringUtils.parseIntOrNull(value);
		return mv == null ? null : ValveState.fromCode(mv);
	}

	public final void setCollection(Collection area) {
		collection = area;
	}

	public static abstract class DeviceInfo implements Parcelable {

		public final int type;

		protected final int sortKey;

		public String displayGroup;

		public SystemStatus status;

		int sortOrder;

		public String deviceName;

		protected String firmwareVersion;

		String clientGroup;

		protected DeviceInfo(int type, int sortKey) {
			this.type = type;
			this.sortKey = sortKey;
			displayGroup = null;
			status = SystemStatus.osUnknown;
			sortOrder = 0;
			deviceName = null;
			firmwareVersion = null;
			clientGroup = null;
		}

		/**
		 * Fields must be read in the same order that writeToParcel writes them: type, sortKey,
		 * displayGroup, status, sortOrder, deviceName, firmwareVersion, clientGroup.
		 */
		protected DeviceInfo(Parcel from) {
			type = ParcelUtils.readInt(from);
			sortKey = ParcelUtils.readInt(from);
			displayGroup = ParcelUtils.readString(from);
			status = ParcelUtils.readEnumOrDefault(from, SystemStatus.osUnknown);
			sortOrder = ParcelUtils.readInt(from);
			deviceName = ParcelUtils.readString(from);
			firmwareVersion = ParcelUtils.readString(from);
			clientGroup = ParcelUtils.readString(from);
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		/**
		 * Codes are matched case-insensitively. "dk" and "sbt" are accepted without being stored,
		 * so parseAttributes does not log them as unknown; any other code returns false.
		 */
		protected boolean applyProperty(String code, String value) {
			if (code.equalsIgnoreCase("dg"))
				displayGroup = value;
			else if (code.equalsIgnoreCase("sta"))
				status = SystemStatus.fromCode(StringUtils.parseInt(value));
			else if (code.equalsIgnoreCase("so"))
				sortOrder = StringUtils.parseInt(value);
			else if (code.equalsIgnoreCase("sn"))
				deviceName = value;
			else if (code.equalsIgnoreCase("dfw"))
				firmwareVersion = value;
			else if (code.equalsIgnoreCase("dclg"))
				clientGroup = value;
			else if (code.equalsIgnoreCase("dk") || code.equalsIgnoreCase("sbt"))
				/* known, but not stored here */;
			else return false;
			return true;
		}

		public final void parseAttributes(Node node) {
			NamedNodeMap attrs = XmlUtil.getAttributes(node);
			if (attrs != null) {
				final int count = attrs.getLength();

				for (int i = 0; i < count; i++) {
					final Node attr = attrs.item(i);
					final String key = XmlUtil.getNodeName(attr);

					// Attributes without a name are skipped.
					if (key == null || key.isEmpty())
						continue;
					String value = XmlUtils.urlDecode(XmlUtil.getText(attr), true);
					// A null or empty decoded value is skipped without calling applyProperty, so
					// it never overwrites a field or gets logged.
					if (value != null && !value.isEmpty() && !applyProperty(key, value))
						if (DebugLog.enabled)
							DebugLog.log(this, "unknown attribute: \"" + key + "\" = \"" + value + "\"");
				}
			}
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the Parcel constructor, or the fields after the first
			// difference are read into the wrong places.
			ParcelUtils.writeInt(dest, type);
			ParcelUtils.writeInt(dest, sortKey);
			ParcelUtils.writeString(dest, displayGroup);
			ParcelUtils.writeEnum(dest, status);
			ParcelUtils.writeInt(dest, sortOrder);
			ParcelUtils.writeString(dest, deviceName);
			ParcelUtils.writeString(dest, firmwareVersion);
			ParcelUtils.writeString(dest, clientGroup);
		}
	}
}
