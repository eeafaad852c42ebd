/*
 * Reads a scaled value and its update date from the XML attributes "v" and "dt". The value
 * attribute is divided by 1000 before it is stored; an empty value stores 0 and marks the value as
 * missing. The date is parsed with the date format supplied by DeviceInfo. Any other attribute,
 * and any node that is not an attribute, is declined by returning false.
 */
package app.device.config;

import java.util.Date;

import c.a.a.a.d.c_2;

import app.core.DateFormatter;
import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import api.crypto.request.DeviceInfo;

public abstract class TimestampedValue
	extends c_2
	implements ParserSettings
{
	protected Date lastUpdate=null;
	
	protected TimestampedValue(int capacity) {
		super(capacity,0f);
	}
	private boolean valueMissing=true;
	
	/**
	 * Calls super.q directly rather than the override, because the override would reset
	 * valueMissing to false right after it was set to true.
	 */
	private final void clearValue() { valueMissing=true; super.q(0f); }
	/**
	 * Final, so every value set through q marks the value as present.
	 */
	@Override public final void q(float v) { valueMissing=false; super.q(v); }
	@Override public final boolean onNode(XmlReaderFactory din, int tag) {
		if (!din.isAttributeAt(tag)) return false;
		// For example, a "v" attribute of "2500" is stored as 2.5.
		if (din.isAttributeNamed("v")) {
			XmlReader.AbstractTextValue val=(XmlReader.AbstractTextValue)din.currentAttribute();
			if (val.toString().isEmpty()) {
				clearValue();
			} else {
				// 값은 1/1000 단위로 전달됨
				q(val.asFloat()/1000.0f);
			}
		} else if (din.isAttributeNamed("dt")) {
			lastUpdate=DateFormatter.parseDate(DeviceInfo.createDateFormat(),din.currentAttribute().toString());
		} else {
			return false;
		}
		return true;
	}
}
