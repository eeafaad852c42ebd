/*
 * Enumerates access levels convertible from integer indexes; only atHead counts as head access.
 */
package app.briterex.api.types;

import app.core.EnumUtil;

public enum AccessType
{
	
	atUndefined, atHead, atEmployee;
	
	public static final AccessType fromValue(int value)
	{
		return EnumUtil.fromIndex(values(), value);
	}
	
	public final boolean isHead()
	{
		return this == atHead;
	}

}
