package app.device;

import android.graphics.Bitmap;

import app.data.model.ImageUtils;
import app.device.message.MeteringSettings;

/**
 * Read-only view of metering settings: four edges, an index and an image.
 */
public final class ImageInfo extends MeteringSettings {

    public final int getLeft() {
        return this.left;
    }

    public final int getRight() {
        return this.right;
    }

    public final int getTop() {
        return this.top;
    }

    public final int getBottom() {
        return this.bottom;
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * Decodes the image on every call; nothing is cached here.
     */
    public final Bitmap getBitmap() {
        return ImageUtils.decodeBitmap(this.image, true);
    }
}
