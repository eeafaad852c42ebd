/*
 * Valve kinds; ProgramSettingsLoader gives stSafeT as its period.
 */
package app.device.model;

public enum ValveType {
	stHva,stLimex,stSafeT,stSafeFloor,stUnknown
}
