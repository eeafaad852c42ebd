/*
 * Wi-Fi connection states looked up by numeric code; the code is the declaration position, so
 * order matters.
 */
package app.device.model;

import app.core.EnumUtil;

public enum WifiState {
   wsIdle,wsNoSsidAvailable,wsScanComplete,wsConnected,
   wsConnectFailed,wsConnectionLost,wsDisconnected;

   public static final WifiState fromCode(int value) {
      return EnumUtil.valueAt(values(), value);
      }
   }
