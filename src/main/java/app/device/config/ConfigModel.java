/*
 * Holds a device data object and keeps a changed flag that onResult sets and the parcel keeps
 * across instances. The static helpers turn a pending change into a CommandBatch, or add getter
 * commands to a list, wrapping the commands in "set/ADM/(2)f" and "clr/ADM" when needed. The
 * parsing hooks pass XML attributes, child nodes and JSON records on to the data object.
 * Subclasses choose the getters, the refresh need and the wrapping by overriding addGetters,
 * needsRefresh and needsSetCommand.
 */
package app.device.config;

import android.content.Context;
import android.os.Parcel;

import java.util.List;

import org.w3c.dom.Node;

import app.contact.sync.XmlUtils;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.water.setup.Registrar;
import app.water.setup.ResultListener;

public abstract class ConfigModel<GeneralData extends DeviceInfo> extends ParcelableBase implements ResultListener, Registrar {

	private boolean changed;
	protected final GeneralData data;

	protected ConfigModel(Parcel from, GeneralData d) {
		// A null parcel means a new instance, which starts unchanged; otherwise the flag written
		// by writeToParcel2 is read back.
		changed = from != null && ParcelUtils.readFlag(from);
		data = d;
		// This model is passed to data.register; as a ResultListener, its onResult is what sets
		// changed.
		data.register(this);
	}

	/**
	 * Clears the flag before collecting, so a pending change is used only once. Returns null when
	 * nothing changed, and also when collectSettings added nothing, even though the flag is then
	 * already cleared.
	 */
	private static FlaggedList takePending(ConfigModel<? extends DatedParcelData> base) {
		if (base.changed) {
			base.changed = false;
			final FlaggedList msg = new FlaggedList();

			base.collectSettings(msg);
			if (!msg.isEmpty())
				return msg;
		}
		return null;
	}

	public static CommandBatch buildMessage(final CommandPrefix pfx, ConfigModel<? extends DatedParcelData> base) {
		FlaggedList command = takePending(base);

		if (command == null)
			return null;

		// Example: a changed list [a, b] becomes [set/ADM/(2)f, a, b, clr/ADM]; an unchanged list
		// is sent as it is.
		if (command.isChanged()) {
			command.add(0, "set/ADM/(2)f");
			command.add("clr/ADM");
		}
		return new CommandBatch(pfx, command);
	}

	static void appendSettings(ConfigModel<? extends DatedParcelData> base, List<String> output, boolean clear) {
		// Remembering the old size means only the entries addGetters adds get wrapped, and nothing
		// is wrapped when it adds none.
		int startCount = output.size();

		base.addGetters(output, clear);
		if (base.needsSetCommand() && output.size() > startCount) {
			output.add(startCount, "set/ADM/(2)f");
			output.add("clr/ADM");
		}
	}

	public static boolean hasExtraFlag(ConfigModel<? extends DatedParcelData> base) {
		return base.needsRefresh();
	}

	/**
	 * @return true, if the attribute was handled
	 */
	protected boolean applyAttribute(Node from, String key, String value) {
		return data.parseInfoAttribute(from, key, value);
	}

	/**
	 *  hook for child classes, called with the context after the node has been parsed
	 */
	protected void onContextReady(Context ctx) {
	}

	/**
	 * @return true, if the attribute or node was handled
	 */
	protected boolean handleElement(final boolean attribute, String key, Node node) {
		if (data.handleOtherAttribute(attribute, key, node))
			return true;
		else if (attribute)
			return false;

		// child node "c": name in "n", value in "s" or "v"
		if (key.equalsIgnoreCase("c")) {
			// The "n" value, normalized, replaces the child's own name as the key passed to
			// applyAttribute.
			key = StringUtils.normalize(XmlUtils.getString(node, "n", ""));
			String slot = XmlUtils.getString(node, "s", null);
			// When "s" is non-empty, the value comes from "v" (default ""); otherwise the null or
			// empty "s" value itself is passed.
			applyAttribute(node, key, !StringUtils.isNullOrEmpty(slot) ? XmlUtils.getStringOrDefault(node, "v", "") : slot);
			return true;
		}
		return false;
	}

	/**
	 *  handle JSON nodes
	 */
	protected boolean handleRecord(JsonReader reader, final int key) {
		return data.parseJsonInfo(reader, key);
	}

	protected void onLoaded() {
	}

	@Override
	public void onResult(Object payload) {
		changed = true;
	}

	protected void writeNodeData(XmlRequestBuilder xrb, Node from) {
		data.writeXmlChildren(xrb, from);
	}

	protected void collectSettings(FlaggedList sink) {
		data.applyOptions(sink);
	}

	protected void addGetters(List<String> output, boolean clear) {
		output.add("get/ALL");
	}

	protected boolean needsRefresh() {
		return false;
	}

	/**
	 * Whether the get commands have to be wrapped in "set/ADM/(2)f" and "clr/ADM".
	 */
	protected boolean needsSetCommand() {
		return false;
	}

	@Override
	public void writeToParcel2(Parcel out) {
		// Writes only the changed flag, which the constructor reads back with readFlag.
		ParcelUtils.writeBoolean(out, changed);
	}
}
