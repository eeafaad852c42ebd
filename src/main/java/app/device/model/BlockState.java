/*
 * Block progress states, decoded from integer codes through EnumUtil; both btDone and
 * btValveInMotion count as finished.
 */
package app.device.model;

import app.core.EnumUtil;

public enum BlockState {
    btUnknown,btDone,btLoading,btBlocked,btFlushingActive,btValveInMotion;
	public final static BlockState fromCode(int code) {
		return EnumUtil.fromCode(values(), code);
	}

	public final boolean isFinished(){
		return this==btDone||this==btValveInMotion;
	}
}
