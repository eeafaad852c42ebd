/*
 * Contract a caller hands to CameraManager.openAndConfigure: apply runs on the opened camera
 * before screen-based setup and may throw IOException.
 */
package app.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import java.io.IOException;

public interface CameraConfiguration {

    public Rect getFramingRect();
    public Point getResolution();

    public void apply(Camera camera) throws IOException;

}
