/*
 * Handler base that starts the camera preview when constructed and stops it in stopPreview, doing
 * neither when built disabled or without a CameraManager.
 */
package app.camera;

import android.os.Handler;

public class PreviewHandler extends Handler {

  private final CameraManager cameraManager;
  private final boolean enabled;

  public PreviewHandler(CameraManager camera, boolean enabled) {
    this.cameraManager = camera;
    this.enabled = enabled;

    if (enabled && cameraManager != null) {
      cameraManager.startPreview();
    }
  }

  protected CameraManager getCameraManager() {
    return (cameraManager);
  }

  public void stopPreview() {
    if (enabled && cameraManager != null) {
      cameraManager.stopPreview();
    }
  }

}
