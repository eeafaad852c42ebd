/*
 * Sorts a hardness value into bands. A negative value gives whcInherited, values up to 8 give
 * whcLow and values up to 14 give whcMid; anything higher, or NaN, gives whcHigh.
 */
package app.device.model;

public enum HardnessLevel {
    whcUnknown,whcInherited,whcLow,whcMid,whcHigh;

	public final static HardnessLevel fromHardness(float hardness){
        if(hardness< 0.0F)
            return whcInherited;
        else if(hardness<= 8.0F)
            return whcLow;
        else if(hardness<=14.0F)
            return whcMid;
        else
            return whcHigh;
    }

	/**
	 * A null input gives null instead of a level; otherwise the value goes through fromHardness.
	 */
	public final static HardnessLevel fromNullableHardness(Float hardness) {
		return hardness == null ? null : fromHardness(hardness.floatValue());
	}
}
