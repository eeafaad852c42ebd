package app.device.message;

import app.contact.sync.XmlUtils;
import app.core.ArrayUtils;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.device.config.setting.IntSetting;
import app.device.config.setting.SettingBase;
import app.device.model.HardnessType;
import app.water.setup.ResultListener;

import org.w3c.dom.Node;

/**
 * Class representing the white balance part of the message settings.
 */
public final class WhiteBalanceState {
	// == properties ===================================================================
	/** Listener used to relay information to the parent */
	private final ResultListener listener;

	/** One state for each major white balance setting type */
	private final IntSetting[] states = {null, null, null, null};

	// == constructor ==================================================================
	/**
	 * Standard constructor.
	 * @param listener Listener to relay information to the parent
	 */
	public WhiteBalanceState(ResultListener listener) {
		this.listener = listener;
	}

	// == implementation ===============================================================
	private final void clearStates() {
		// Slots 0 to 3 stand for the D, GB, F and US settings, in the order used by
		// toWhiteBalanceIndex and parseSettings. A null slot means the setting is absent.
		for (int i = 0; i < states.length; i++) {
			states[i] = null;
		}
	}

	private final int getStateValue(int index) {
		IntSetting state = states[index];
		// An absent setting reads as 0.
		return (state == null) ? 0 : state.getValue();
	}

	private final boolean tryUpdate(int index, int value) {
		IntSetting state = states[index];
		// The first update for a slot creates a state holding the value and marks it dirty, so
		// dispatch will send it. Later updates return what setValue reports.
		if (state == null) {
			final int defaultState = 0;
			states[index] = new IntSetting(listener, defaultState);
			states[index].setValue(value);
			states[index].markDirty();
			return true;
		}
		return state.setValue(value);
	}

	private final void initState(int index, String valueStr) {
		// Only an empty slot is filled, so when a keyword appears twice the first value wins.
		if (states[index] == null) {
			final int defaultState = 0;
			states[index] = new IntSetting(listener, defaultState);
			states[index].loadValue(valueStr);
		}
	}

	// == public support ===============================================================
	/**
	 * Given a hardness type indicating which white balance setting to modify,
	 * determine the corresponding index type.
	 * @param wbType Hardness type identifying a white balance type
	 * @return Corresponding white balance type index, or -1
	 */
	private static final int toWhiteBalanceIndex(HardnessType wbType) {
		// Each plain type and its Fix variant share one slot. Any other type yields -1, and a null
		// type throws NullPointerException from the switch.
		switch (wbType) {
		case whtD:
		case whtDFix:
			return 0;
		case whtGb:
		case whtGbFix:
			return 1;
		case whtF:
		case whtFFix:
			return 2;
		case whtUs:
		case whtUsFix:
			return 3;
		}
		return -1;
	}

	/**
	 * Perform a standard apply operation.
	 * @param wbType	Which white balance setting to apply
	 * @param value Value to set
	 * @return Whether the operation is valid
	 */
	public final boolean applySetting(HardnessType wbType, int value) {
		// Set the value
		int index = toWhiteBalanceIndex(wbType);
		// Unknown types return false without touching any state.
		return (index >= 0) && tryUpdate(index, value);
	}

	/**
	 * Update the dispatch command with the parameters of the white balance path
	 * type indicated by the given hardness.
	 * @param xml Request builder owning the target node
	 * @param node Reference node to use - must be node in the given builder or
	 *		outcomes will be undefined.
	 * @param path Path to apply
	 * @param wbType	Which white balance setting to send
	 */
	public final void dispatch(XmlUtils.XmlRequestBuilder xml, Node node, String path,
			HardnessType wbType) {
		// Only relevant for a non-empty path
		if (StringUtils.isNotEmpty(path)) {
			int index = toWhiteBalanceIndex(wbType);
			if (index >= 0) {
				// A setting never parsed or applied has a null slot and adds no command.
				SettingBase setting = states[index];
				if (setting != null) {
					setting.addCmd(xml, node, path);
				}
			}
		}
	}

	/**
	 * Query the current value of a given white balance setting.
	 * @param type Identifier for the setting
	 * @return Corresponding setting state
	 */
	public final int getValue(HardnessType type) {
		int index = toWhiteBalanceIndex(type);
		return (index >= 0) ? getStateValue(index) : 0;
	}

	// == parsing ======================================================================
	/**
	 * Parse the given white balance settings to initialize white balance.
	 * @param wbString Raw white balance settings to parse
	 */
	public final void parseSettings(String wbString) {
		// Parsing replaces all state. Keywords missing from the new string leave their slot null,
		// so they read as 0 and are not dispatched.
		clearStates();
		// Split into space separated fields
		String[] pieces = StringUtils.split(wbString, " ");
		// Example: "D:5 US:2" fills slot 0 from "5" and slot 3 from "2"; unknown keywords are
		// ignored.
		for (String piece : pieces) {
			// Each field is a "keyword:value" pair.
			String[] subPieces = StringUtils.split(piece, ":");
			String fieldName = ArrayUtils.getStringOrNull(subPieces, 0);
			String fieldValue = ArrayUtils.getStringOrNull(subPieces, 1);
			if (DebugLog.enabled) {
				DebugLog.log(this, "Ident: " + fieldName + ", value:" + fieldValue);
			}
			// Depending on the keyword, parse the value
			if (StringUtils.equalsIgnoreCase(fieldName, "D", true)) {
				initState(0, fieldValue);
			} else if (StringUtils.equalsIgnoreCase(fieldName, "GB", true)) {
				initState(1, fieldValue);
			} else if (StringUtils.equalsIgnoreCase(fieldName, "F", true)) {
				initState(2, fieldValue);
			} else if (StringUtils.equalsIgnoreCase(fieldName, "US", true)) {
				initState(3, fieldValue);
			}
			// else - field ignored.
		}
	}
}
