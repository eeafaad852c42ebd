/*
 * Exposes inherited MeteringSettings frame fields under positional names and decodes the inherited
 * value into a Bitmap.
 */
package app.device;

import android.graphics.Bitmap;

import app.data.model.ImageUtils;
import app.device.message.MeteringSettings;

public final class ImageInfo extends MeteringSettings {

    public final int getLeft() {
        return this.frameCount;
    }

    public final int getRight() {
        return this.frameCountCy;
    }

    public final int getTop() {
        return this.frameValueCy;
    }

    public final int getBottom() {
        return this.frameValuePy;
    }

    public final int getIndex() {
        return this.lastFrameValue;
    }

    public final Bitmap getBitmap() {
        // Decodes again on every call, so a caller that needs the image more than once should keep
        // the returned Bitmap.
        return ImageUtils.decodeBitmap(this.value, true);
    }
}
