/*
 * Owns a single camera and its preview state, relying on CameraConfigurationManager for sizes and
 * parameters. openAndConfigure opens the camera if needed and configures it. startPreview must
 * follow before requestPreviewFrame or requestAutoFocus do anything, since both check the
 * previewing flag. Frame and focus results reach a Handler through the shared PreviewCallbackImpl
 * and AutoFocusListener, each delivering once per request.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.io.IOException;

public class CameraManager {

  protected final CameraConfigurationManager configManager;
  private final PreviewCallbackImpl previewCallback;
  private final AutoFocusListener autoFocusCallback;

  protected Camera camera;
  private boolean previewing = false;

  public final void toCameraRect(Rect src, Rect dest) {
    configManager.orientRectInto(src, dest);
  }

  /**
   * Returns the oriented preview size, which is null until openAndConfigure has run once.
   */
  public final Point getCameraResolution() {
    return (configManager.getBestPreviewSize());
  }

  public CameraManager(Context ctxt, boolean withZoom, boolean invertColors) {
    this.configManager = (new CameraConfigurationManager(ctxt, withZoom, invertColors));
    this.previewCallback = (new PreviewCallbackImpl(configManager));
    this.autoFocusCallback = (new AutoFocusListener());
  }

  protected final CameraConfigurationManager getConfigManager() {
    return (configManager);
  }

  protected void onCameraConfigured(CameraConfiguration config) {
    return;
  }

  public final boolean isAxesSwapped() {
    return (configManager.isAxesSwapped());
  }

  public final boolean hasFlash() {
    return (getConfigManager().hasFlash(camera));
  }

  public final void openAndConfigure(CameraConfiguration config, RelativeLayout host,
      Activity siteActivity) throws IOException {
    // An already open camera is reused; Camera.open returns null when the device has no
    // back-facing camera, and that is reported as IOException.
    Camera camera = this.camera;

    if (camera == null) {
      camera = Camera.open();

      if (camera == null) {
        throw new IOException();
      }

      this.camera = camera;
    }

    // Order matters: the caller's apply runs first, then initFromScreen reads the parameters and
    // picks a size, then setDesiredParameters writes them. The hook runs last and does nothing
    // here.
    config.apply(camera);

    configManager.initFromScreen(camera, host);
    configManager.setDesiredParameters(camera, siteActivity);

    onCameraConfigured(config);
  }

  public final boolean setTorch(boolean on) {
    return (getConfigManager().setTorch(camera, on));
  }

  public final void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public final void stopPreview() {
    if (camera != null && previewing) {
      camera.stopPreview();
      // Clearing the handlers means callbacks that arrive after the stop are only logged.
      previewCallback.setHandler(null, 0);
      autoFocusCallback.setHandler(null, 0);
      previewing = false;
    }
  }

  public final void requestPreviewFrame(Handler handler, int message) {
    final Camera theCamera = camera;

    if (theCamera != null && previewing) {
      previewCallback.setHandler(handler, message);
      theCamera.setOneShotPreviewCallback(previewCallback);
    }
  }

  public final void requestAutoFocus(Handler handler, int message) {
    if (camera != null && previewing) {
      autoFocusCallback.setHandler(handler, message);
      camera.autoFocus(autoFocusCallback);
    }
  }

  /**
   * Resets previewing so that a camera opened later can start its preview again.
   */
  public void release() {
    final Camera camera = this.camera;

    if (camera != null) {
      camera.release();
      this.camera = null;
      previewing = false;
    }
  }

}
