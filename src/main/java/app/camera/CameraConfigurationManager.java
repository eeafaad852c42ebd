/*
 * Chooses and applies camera preview settings against a host view. The constructor fixes whether
 * axes are swapped, which is true when the screen is not landscape, and the orient methods use
 * that flag to move sizes and rects between camera and screen axes. initFromScreen must run before
 * setDesiredParameters. It measures the host and picks the supported preview size whose oriented
 * aspect is nearest the host's. It keeps both the camera-axis size that setDesiredParameters
 * writes and the oriented size that callers read.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.widget.RelativeLayout;

import app.core.HexParser;
import app.data.model.DebugLog;
import app.data.model.VersionCheck;

import de.zentedor.tools.ui.ViewUtils;

public final class CameraConfigurationManager {

  private static final String TAG = "c";

  private final Context context;
  private final boolean invertColors;
  private final boolean zoomEnabled;
  private final boolean axesSwapped;

  /**
   * These Points stay null until the first initFromScreen and are then reused and updated in
   * place, so a caller holding the Point from getBestPreviewSize sees later updates.
   */
  private Point screenResolution = null;
  private Point cameraResolution = null;
  private Point bestPreviewSize = null;

  protected CameraConfigurationManager(Context ctxt, boolean withZoom, boolean invertColors) {
    this.context = ctxt;
    this.zoomEnabled = withZoom;
    this.invertColors = invertColors;

    final boolean screenLandscape = ViewUtils.isLandscape(ctxt);
    this.axesSwapped = !(screenLandscape);
  }

  public final boolean isAxesSwapped() {
    return (axesSwapped);
  }

  public final Point getBestPreviewSize() {
    return (bestPreviewSize);
  }

  private final boolean setZoom(Camera.Parameters parameters, boolean type) {
    return (VersionCheck.setZoom(context, parameters, type));
  }

  /**
   * When the axes are swapped, 640x480 becomes 480x640 in host. Otherwise the size is copied
   * as is.
   */
  public final void orientSize(Point size, Point host) {
    int x, y;

    if (!(isAxesSwapped())) {
      x = size.x;
      y = size.y;
    } else { // axes swapped
      x = size.y;
      y = size.x;
    }

    host.set(x, y);
  }

  // picks the preview size whose aspect difference to the screen is smallest
  private final void findBestPreviewSize(Parameters parameters, Point screen, Point sizeFound,
      Point fallback) {
    final Point fake = (new Point(0, 0));
    final Point result = (new Point(0, 0));
    // aspect is the larger of the ratios HexParser.ratio gives for screen against candidate on
    // each axis. dif is its signed distance from 1 and absDif the unsigned one, so 1.2 gives dif
    // 0.2, and 0.9 gives dif -0.1 and absDif 0.1. bestAspect starts at Float.MAX_VALUE, so the
    // first candidate with a finite distance is taken.
    float bestDif = Float.MIN_VALUE, bestAspect = Float.MAX_VALUE;

    boolean nice = false;
    for (Camera.Size possibleSize : parameters.getSupportedPreviewSizes()) {
      fake.set(possibleSize.width, possibleSize.height);
      orientSize(fake, result);

      final float aspect = (computeDifference(result, screen, true));
      float dif = 0f;
      float absDif = 0f;
      if (aspect > 1.0f) {
        absDif = (aspect - 1.0f);
        dif = absDif;
      } else {
        absDif = (1.0f - aspect);
        dif = -absDif;
      }

      // A candidate also wins when the best so far lies above 1 and it lies at or below 1, even if
      // it is farther away: best dif 0.2 gives way to dif -0.3, and a later, nearer candidate can
      // still replace that.
      if (((bestDif > 0.0f) && (dif <= 0.0f)) || (absDif < bestAspect)) {
        fallback.set(fake.x, fake.y);
        sizeFound.set(result.x, result.y);

        bestDif = dif;
        bestAspect = absDif;

        nice = true;
      }
    }

    if (!nice) {
      final Camera.Size defaultPreviewSize = parameters.getPreviewSize();
      fake.set(defaultPreviewSize.width, defaultPreviewSize.height);
      orientSize(fake, result);
    }
  }

  /**
   * Swaps in place when the axes are swapped: (left 10, top 20, right 30, bottom 40) becomes (20, 10, 40, 30).
   */
  public final void orientRect(Rect rect) {
    final int top = rect.top;
    final int bottom = rect.bottom;

    final int left = rect.left;
    final int right = rect.right;

    if (isAxesSwapped()) {
      rect.top = (left);
      rect.bottom = (right);

      rect.left = (top);
      rect.right = (bottom);
    }
  }

  /**
   * Like orientRect, but leaves rect untouched and writes into host; with axes swapped, (left 10,
   * top 20, right 30, bottom 40) is written as (20, 10, 40, 30).
   */
  public final void orientRectInto(Rect rect, Rect host) {
    int top = rect.top;
    int bottom = rect.bottom;

    int left = rect.left;
    int right = rect.right;

    if (isAxesSwapped()) {
      int temp = top;
      top = left;
      left = temp;

      temp = bottom;
      bottom = right;
      right = temp;
    }

    host.set(left, top, right, bottom);
  }

  final void initFromScreen(Camera camera, RelativeLayout host) {
    final Parameters parameters = camera.getParameters();

    // Measured sizes are 0 until the host has been through a layout pass, so this must run after
    // measurement for the chosen size to match the screen.
    final int width = host.getMeasuredWidth();
    final int height = host.getMeasuredHeight();

    if (screenResolution == null) {
      screenResolution = (new Point(width, height));
    } else {
      screenResolution.set(width, height);
    }

    DebugLog.info(TAG, "Screen resolution: " + screenResolution);

    if (cameraResolution == null) {
      cameraResolution = (new Point(0, 0));
    }

    if (bestPreviewSize == null) {
      bestPreviewSize = (new Point(0, 0));
    }

    findBestPreviewSize(parameters, screenResolution, bestPreviewSize, cameraResolution);

    if (DebugLog.enabled) {
      DebugLog.info(TAG, "Camera resolution: Origin: " + cameraResolution);
      DebugLog.info(TAG, "Camera resolution: Show: " + bestPreviewSize);
    }
  }

  protected final boolean hasFlash(Camera camera) {
    return (VersionCheck.hasFlash(context, camera));
  }

  final void setDesiredParameters(Camera camera, Activity activity) {
    final Parameters parameters = camera.getParameters();
    VersionCheck.adjustToActivity(activity, camera);

    if (parameters == null) {
      DebugLog.error(TAG, "Device error: no camera parameters are available. Proceeding without configuration.");
      return;
    }

    applyZoom(parameters);
    VersionCheck.setInvertColors(context, parameters, invertColors);

    // The camera-axis size is the one handed to setPreviewSize; it is null only if initFromScreen
    // has never run, and then the camera's preview size is left as it was.
    final Point fallback = cameraResolution;
    if (fallback != null) {
      parameters.setPreviewSize(fallback.x, fallback.y);
    }

    camera.setParameters(parameters);
  }

  protected final boolean setTorch(Camera camera, boolean on) {
    return (VersionCheck.setTorch(context, camera, on));
  }

  private final void applyZoom(Parameters parameters) {
    setZoom(parameters, zoomEnabled);
  }

  /**
   * axii true yields the larger per-axis ratio and false the smaller; findBestPreviewSize passes
   * the oriented candidate as point and the screen as point2.
   */
  public static final float computeDifference(Point point, Point point2, boolean axii) {
    final float diffX = HexParser.ratio(point2.x, point.x);
    final float diffY = HexParser.ratio(point2.y, point.y);

    return (axii ? Math.max(diffX, diffY) : Math.min(diffX, diffY));
  }

}
