/*
 * Extends device data with a last-update date, an OS status, a sort order, sensor flags and an
 * optional alarm message, all kept in the parcel. parseNodeAttributes walks a node's attributes
 * and then its child nodes into a ConfigModel's handleElement. From there, calls reach
 * handleOtherAttribute and parseInfoAttribute here. An alarm message is created from getALA or
 * getALM, depending on whether the device kind marks this slot as ALM-style. It is then registered
 * with this object and reads its schedule from the node.
 */
package app.device.config;

import android.content.Context;
import android.os.Parcel;

import java.util.Date;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.chart.model.DeviceTimeUtils.DeviceData;
import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.contact.sync.XmlUtils;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.core.storage.Converter;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.XmlUtil;
import app.device.model.SystemStatus;

public abstract class DeviceStatus<AlarmMessageClass extends ScheduledRecord> extends DeviceData {

	protected final DeviceKind statusKey;

	protected AlarmMessageClass alarmMessage;
	protected final String label;
	protected final int slotId;
	protected Date lastUpdate;
	protected SystemStatus osType;
	protected int sortOrder;
	protected int sensorFlags;
	private Boolean alarmCache = null;

	protected DeviceStatus(Parcel source, Converter<Parcel, AlarmMessageClass> converter, DeviceKind kindEntry, String lbl, int slot) {
		super(source);
		statusKey = kindEntry;
		label = lbl;
		slotId = slot;
		// A null source gives defaults, with sensorFlags set to -1.
		if (source == null) {
			lastUpdate = null;
			osType = SystemStatus.osUnknown;
			sortOrder = 0;
			alarmMessage = null;
			sensorFlags = -1;
		} else {
			lastUpdate = ParcelUtils.readDate(source);
			osType = ParcelUtils.readEnumOrDefault(source, SystemStatus.osUnknown);
			sortOrder = ParcelUtils.readInt(source);
			// A boolean flag comes before the alarm payload; the converter reads the payload only
			// when the flag is set, matching writeToParcel2.
			alarmMessage = ParcelUtils.readFlag(source) ? converter.convert(source) : null;
			sensorFlags = ParcelUtils.readInt(source);
		}
	}

	public static void forwardNode(ConfigModel<? extends DeviceStatus<?>> base, XmlRequestBuilder xrb, Node from) {
		base.writeNodeData(xrb, from);
	}

	public static String getDisplayGroup(Node from) {
		String grp = XmlUtils.getString(from, "dg", null);
		// A missing or blank "dg" value becomes "".
		return StringUtils.isNullOrBlank(grp) ? "" : grp;
	}

	public static int getSubType(Node from) {
		return XmlUtils.getInt(from, "sbt", 0);
	}

	private boolean hasAlarm() {
		// Computed once per instance from the device kind and slotId, then reused.
		if (alarmCache == null)
			alarmCache = statusKey.isAlarmStyleAlm(slotId);
		return alarmCache;
	}

	/**
	 * Passes the attributes and child nodes of the node to handleElement, then calls onContextReady.
	 */
	public static void parseNodeAttributes(Context ctx, ConfigModel<? extends DeviceStatus<?>> base, Node node) {
		// With a null node nothing is parsed, but onContextReady is still called.
		if (node != null) {
			NamedNodeMap attrs = XmlUtil.getAttributes(node);
			if (attrs != null) {
				final int count = attrs.getLength();
				for (int i = 0; i < count; i++) {
					final Node attr = attrs.item(i);
					final String name = XmlUtil.getNodeName(attr);

					// Attributes are passed with attribute=true and child nodes with false. An
					// unhandled name is only logged, and only when DebugLog.enabled is set.
					if (name != null && !name.isEmpty())
						if (!base.handleElement(true, name, attr))
							if (DebugLog.enabled)
								DebugLog.log(base, "unknown attribute: \"" + name + "\" = \"" + XmlUtil.getText(attr) + "\"");
				}
			}

			NodeList children = node.getChildNodes();
			if (children != null) {
				final int count = children.getLength();

				for (int i = 0; i < count; i++) {
					final Node child = children.item(i);
					final String name = XmlUtil.getNodeName(child);

					if (name != null && !name.isEmpty())
						if (!base.handleElement(false, name, child))
							if (DebugLog.enabled)
								DebugLog.log(base, "unknown node: \"" + name + "\" = \"" + XmlUtil.getText(child) + "\"");
				}
			}
		}
		base.onContextReady(ctx);
	}

	protected abstract AlarmMessageClass createAlarmMessage(boolean warning);

	public final void applyAlarmMessage(XmlRequestBuilder xrb, Node from) {
		if (alarmMessage != null)
			alarmMessage.writeState(xrb, from);
	}

	@Override
	public final void writeToParcel2(Parcel out) {
		super.writeToParcel2(out);
		ParcelUtils.writeDate(out, lastUpdate);
		ParcelUtils.writeEnum(out, osType);
		ParcelUtils.writeInt(out, sortOrder);
		// The flag is written before the payload, so the constructor knows whether to call the
		// converter.
		if (alarmMessage == null)
			ParcelUtils.writeBoolean(out, false);
		else {
			ParcelUtils.writeBoolean(out, true);
			alarmMessage.writeToParcel2(out);
		}
		ParcelUtils.writeInt(out, sensorFlags);
	}

	@Override
	protected final void writeXmlChildren(XmlRequestBuilder xrb, Node from) {
		super.writeXmlChildren(xrb, from);
		applyAlarmMessage(xrb, from);
	}

	@Override
	protected final void onNameChanged(Node from) {
		super.onNameChanged(from);
		// lastUpdate is read again from "dt" on every name change, and becomes whatever
		// XmlUtils.getDate returns for that node.
		lastUpdate = XmlUtils.getDate(from, "dt");
	}

	@Override
	protected final boolean parseInfoAttribute(Node from, String key, String value) {
		if (super.parseInfoAttribute(from, key, value))
			return true;
		// Only one key applies, depending on hasAlarm. When it is true, getALA is consumed without
		// effect and getALM creates a message with warning=true. When it is false, the roles are
		// reversed and warning=false.
		if (key.equalsIgnoreCase("getALA")) {
			if (hasAlarm()) return true;
			alarmMessage = createAlarmMessage(false);
		} else if (key.equalsIgnoreCase("getALM")) {
			if (!hasAlarm()) return true;
			alarmMessage = createAlarmMessage(true);
		} else if (key.equalsIgnoreCase("getSFV")) {
			// An unparseable value keeps the previous sensorFlags.
			sensorFlags = StringUtils.parseIntOr(value, sensorFlags);
			return true;
		} else return false;

		// Only the two alarm branches reach this point, each with a newly created message, so
		// alarmMessage is never null here.
		alarmMessage.register(this);
		alarmMessage.readSchedule(from, value);
		return true;
	}

	@Override
	protected final boolean handleOtherAttribute(boolean attribute, String key, Node node) {
		if (super.handleOtherAttribute(attribute, key, node))
			return true;
		else if (attribute)
			if (key.equalsIgnoreCase("sta"))
				osType = SystemStatus.fromCode(StringUtils.parseInt(XmlUtils.getNodeText(node)));
			else if (key.equalsIgnoreCase("so"))
				sortOrder = StringUtils.parseInt(XmlUtils.getNodeText(node));
			else if (key.equalsIgnoreCase("dg") || key.equalsIgnoreCase("sbt"))
			/* read by getDisplayGroup and getSubType */;
			else return false;
		else return false;
		return true;
	}
}
