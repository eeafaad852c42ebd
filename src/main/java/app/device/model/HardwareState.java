/*
 * Hardware readiness states, looked up by their declaration position.
 */
package app.device.model;

import app.core.EnumUtil;

public enum HardwareState {
   hsUnknown,hsHardwareReady;

   public static final HardwareState fromCode(int value) {
      return EnumUtil.valueAt(values(), value);
      }
   }
