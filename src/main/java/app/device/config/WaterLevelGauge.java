/*
 * Reads a gauge reading from the "v" attribute and an update time from "dt", passing the number on
 * to q. Water readings are divided by 1000 first. valueCleared records whether the last "v" was
 * empty.
 */
package app.device.config;

import java.util.Date;

import api.crypto.request.DeviceInfo;
import app.core.DateFormatter;
import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.water.setup.LiquidType;

public abstract class WaterLevelGauge extends c.a.a.a.d.c_2 implements XmlReaderFactory.ParserSettings {

	protected Date updatedAt = null;
	/**
	 * Starts true, is set true again by clearValue, and is reset to false by every call to q.
	 */
	private boolean valueCleared = true;
	private final LiquidType deviceType;

	protected WaterLevelGauge(int count, LiquidType type) {
		super(count, 0f);
		deviceType = type;
	}

	private final void clearValue() {
		valueCleared = true;
		// Calls super.q directly, skipping this class's override, so valueCleared stays true.
		super.q(0f);
	}

	@Override
	public final boolean onNode(XmlReaderFactory xr, int attrIdx) {
		if (xr.isAttributeAt(attrIdx)) {

			if (xr.isAttributeNamed("v")) {
				XmlReaderFactory.ParserHandler value = (XmlReaderFactory.ParserHandler) xr.currentAttribute();
				if (value.toString().isEmpty())
					clearValue();
				else
					q(value.asFloat() / (deviceType == LiquidType.stWater ? 1000f : 1f));
			} else if (xr.isAttributeNamed("dt"))
				updatedAt = DateFormatter.parse(DeviceInfo.createDateFormat(), xr.currentAttribute().toString());

			else return false;
			return true;
		}
		return false;
	}

	@Override
	public final void q(float val) {
		// Any value passed in, zero included, marks the gauge as no longer cleared.
		valueCleared = false;
		super.q(val);
	}
}
