/*
 * Delivers one camera preview frame to the Handler set by setHandler. The message carries the
 * registered what code, the oriented preview width and height as arg1 and arg2, and the frame
 * bytes as its object.
 */
package app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import app.data.model.DebugLog;

public final class PreviewCallbackImpl implements Camera.PreviewCallback {

  private static final String TAG = PreviewCallbackImpl.class.getSimpleName();

  private final CameraConfigurationManager configManager;

  private int messageWhat;
  private Handler handler;

  protected PreviewCallbackImpl(CameraConfigurationManager configManager) {
    this.configManager = configManager;
  }

  protected final void setHandler(Handler handler, int message) {
    this.handler = handler;
    this.messageWhat = message;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    final Point cameraResolution = configManager.getBestPreviewSize();
    final Handler handler = this.handler;

    if (handler != null) {
      // Both sizes are 0 when no preview size has been chosen yet.
      final Message message = handler.obtainMessage(messageWhat, (cameraResolution == null) ? 0 : cameraResolution.x,
          (cameraResolution == null) ? 0 : cameraResolution.y, data);

      message.sendToTarget();
      // Clearing the handler matches the one-shot callback CameraManager registers; frames that
      // arrive before the next setHandler are only logged.
      this.handler = null;
    } else {
      DebugLog.debug(TAG, "Got preview callback, but no handler for it");
    }
  }

}
