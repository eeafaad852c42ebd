/*
 * Date format styles, each with a fixed integer code from 0 for dfFull to 3; dfUnknown and dfShort
 * share code 3.
 */
package app.core.storage;

import app.core.EnumUtil;

public enum DateFormat2
{
	dfUnknown(3),
	dfShort(3),
	dfMedium(2),
	dfLong(1),
	dfFull(0);

	public static final DateFormat2 find(DateFormat2 aDateFormat)
	{
		return EnumUtil.findByValue(DateFormat2.values(), aDateFormat);
	}

	private final int code;

	private DateFormat2(int aCode)
	{
		code = aCode;
	}

	public final int getCode()
	{
		return code;
	}
}
