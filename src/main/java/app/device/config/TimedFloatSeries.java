/*
 * Parses a float series from XML attributes, where v holds comma-separated numbers and dt holds a
 * date. Every array stored through B also recomputes whether any value is nonzero, and hasValues
 * reports that. finish runs after parsing and makes sure at least one value is present.
 */
package app.device.config;

import api.crypto.request.DeviceInfo;
import app.core.ArrayUtils;
import app.core.DateFormatter;
import app.data.model.XmlReader.Finisher;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;

import java.util.ArrayList;
import java.util.Date;

public abstract class TimedFloatSeries extends c.a.a.a.d.c_2
implements ParserSettings, Finisher {
	protected Date lastUpdate = null;
	private boolean hasData = false; 
	protected TimedFloatSeries(int count) {
		super(count, 0.0f);
	}
	/**
	 * Null or empty arrays count as having no data; for example, {0, 0, 1.5} gives true and {0, 0}
	 * gives false.
	 */
	private static final boolean hasNonZero(float[] a) {
		if(a != null && a.length > 0) {
			for(int index = 0; index < a.length; ++index) {
				if(a[index] != 0.0f) return true;
			}
		}
		return false;
	}
	@Override
	public final void B(float[] newValues) {
		this.hasData = hasNonZero(newValues);
		super.B(newValues);
	}
	protected final boolean hasValues() { return this.hasData; }
	@Override
	public final boolean onNode(XmlReaderFactory parser, int level) {
		boolean ruleMatch = false;
		if(parser.isAttributeAt(level)) {
			// Any attribute is claimed at first, and only names other than v and dt reset the
			// result to false. An empty v is still claimed but leaves the values unchanged.
			ruleMatch = true;
			if(parser.isAttributeNamed("v")) {
				// comma separated values
				String vals = parser.currentAttribute().toString();
				if(vals.isEmpty() == false) {
					ArrayList<Float> vl = new ArrayList<Float>();
					// The split values are collected as boxed Floats and then copied into a
					// primitive array before being handed to B.
					ArrayUtils.spliToFlo(",", vals, vl);
					final int valueCount = vl.size();
					float[] valueArray = new float[valueCount];
					for(int valuesIdx = 0; valuesIdx < valueCount; ++valuesIdx)
						valueArray[valuesIdx] = vl.get(valuesIdx).floatValue();
					this.B(valueArray);
				}
			}
			else if(parser.isAttributeNamed("dt")) {
				// The date format comes from the DeviceInfo class in api.crypto.request, not from
				// the DeviceInfo class in this package.
				this.lastUpdate =
					DateFormatter.parse(
						DeviceInfo.createDateFormat(),
						parser.currentAttribute().toString());
			}
			else ruleMatch = false;
		}
		return ruleMatch;
	}
	@Override
	public final void finish() {
		float[] values = this.z();
		// When z() gives null or an empty array, B stores a single zero, so hasValues stays false.
		if(values == null || values.length == 0) {
			this.B(new float[] { 0.0f });
		}
	}
}
