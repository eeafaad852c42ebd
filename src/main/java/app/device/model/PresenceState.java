/*
 * Presence derived from three sensor readings. A positive sensor4 gives ltDeactivated. Otherwise a
 * positive sensor3 gives ltAway, a positive sensor2 gives ltPresent, and anything else gives
 * ltDeactivated. A null among the readings checked gives null; for example (0, 0, 5) gives
 * ltPresent.
 */
package app.device.model;

import app.resources.ids.StringIds;

public enum PresenceState {
	ltDeactivated, ltAway, ltPresent;

	public final static PresenceState fromSensors(Integer sensor4, Integer sensor3, Integer sensor2) {
		if (sensor4 == null) {
			return null;
		}
		else if (sensor4 <= 0) {
			if (sensor3 == null) {
				return null;
			}
			else if (sensor3 > 0) {
				return ltAway;
			}
			else if (sensor2 == null) {
				return null;
			}
			else if (sensor2 > 0) {
				return ltPresent;
			}
			else {
				return ltDeactivated;
			}
		}
		else {
			return ltDeactivated;
		}
	}

	public final static PresenceState fromSensorsOrDefault(int sensor4, int sensor3, int sensor2) {
		PresenceState state = fromSensors(sensor4, sensor3, sensor2);
		return state == null ? ltDeactivated : state;
	}

	/**
	 * ltDeactivated shares the default label.
	 */
	public final int getLabelId() {
		switch (this) {
		case ltPresent:
			return StringIds.X0;
		case ltAway:
			return StringIds.x0;
		default:

			return StringIds.S1;
		}
	}

}
