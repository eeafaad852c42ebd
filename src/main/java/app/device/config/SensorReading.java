/*
 * Parser callback that stores integer sensor values and a timestamp from an element's attributes.
 * onNode claims only the recognised attribute names. A field keeps its previous value when its
 * attribute is absent, and finish does nothing.
 */
package app.device.config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.DateFormatter;
import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;

/**
 * Sensor values read from the attributes sf, tf, cf, mf, fs, fv, tv and dt.
 */
public abstract class SensorReading implements XmlReaderFactory.ParserSettings, XmlReader.Finisher {

	protected int startValue;
	protected int targetValue;
	protected int currentValue;
	protected int minValue;
	protected int fullScale;
	protected int fillValue;
	protected int tankValue;
	protected Date timestamp = null;

	@Override
	public final void finish() {
	}

	@Override
	public final boolean onNode(XmlReaderFactory xr, int attrIdx) {
		// Non-attribute nodes are never claimed.
		if (xr.isAttributeAt(attrIdx)) {
			if (xr.isAttributeNamed("sf"))
				startValue = xr.currentAttribute().getIntValue();
			else if (xr.isAttributeNamed("tf"))
				targetValue = xr.currentAttribute().getIntValue();
			else if (xr.isAttributeNamed("cf"))
				currentValue = xr.currentAttribute().getIntValue();
			else if (xr.isAttributeNamed("mf"))
				minValue = xr.currentAttribute().getIntValue();
			else if (xr.isAttributeNamed("fs"))
				fullScale = xr.currentAttribute().getIntValue();
			else if (xr.isAttributeNamed("fv"))
				fillValue = xr.currentAttribute().getIntValue();
			else if (xr.isAttributeNamed("tv"))
				tankValue = xr.currentAttribute().getIntValue();
			else if (xr.isAttributeNamed("dt"))
				timestamp = DateFormatter.parse(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN), xr.currentAttribute().toString());
			else return false;
			// Returning true tells the reader the attribute was consumed.
			return true;
		}
		return false;
	}
}
