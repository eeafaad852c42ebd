/*
 * Forwards the camera's auto-focus result to the Handler that setHandler registered. The message
 * carries the registered what code and the boxed success flag as its object, and is posted 1500 ms
 * later.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import app.data.model.DebugLog;

public final class AutoFocusListener implements Camera.AutoFocusCallback {

  private static final String TAG = AutoFocusListener.class.getSimpleName();

  private int messageWhat;
  private Handler handler;

  protected AutoFocusListener() {
    return;
  }

  protected final void setHandler(Handler handler, int message) {
    this.handler = handler;
    this.messageWhat = message;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
      final Message message = handler.obtainMessage(messageWhat, success);
      handler.sendMessageDelayed(message, 1500L);

      // Clearing the handler makes each registration good for one callback; a later callback is
      // only logged until setHandler is called again.
      handler = null;
    } else {
      DebugLog.debug(TAG, "Got auto-focus callback, but no handler for it");
    }
  }

}
