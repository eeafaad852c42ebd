/*
 * Filter-usage modes. The code of each mode is its ordinal, so daUnknown through
 * daWithFilterTemporary map to 0 to 3, and reordering the constants changes stored codes.
 */
package app.device.model;

import app.core.EnumUtil;

public enum DrufiMode  {
	daUnknown,daWithoutDrufi,daWithDrufi,daWithFilterTemporary;

	/**
	 * The match ignores case and any other name yields daUnknown; a null name throws
	 * NullPointerException.
	 */
	public final static DrufiMode fromName(String name){
		if(name.equalsIgnoreCase("noDrufi"))return daWithoutDrufi;
		else if(name.equalsIgnoreCase("drufi"))return daWithDrufi;
		else if(name.equalsIgnoreCase("tempFilter"))return  daWithFilterTemporary;
		else return daUnknown;
	}

	public final static DrufiMode fromCode(int code) {
		return EnumUtil.fromCode(DrufiMode.values(), code);
	}

	public final static DrufiMode fromNullableCode(Integer code) {
		return code == null ? null : fromCode(code);
	}

	public final int getCode() {
		return ordinal();
	}
}
