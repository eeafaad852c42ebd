package app.device;

import android.graphics.Bitmap;

import app.data.model.ImageUtils;
import app.device.message.ExposureSettings;

/**
 * Read-only view of exposure settings; the getters return stored fields.
 */
public final class ItemDetails extends ExposureSettings {

    public final double getWeight() {
        return this.weight;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    public final double getAmount() {
        return this.amount;
    }

    /**
     * Decodes the image on every call; nothing is cached here.
     */
    public final Bitmap getPreview() {
        return ImageUtils.decodeBitmap(this.image, true);
    }

    public final String getLabel() {
        return this.label;
    }

    public final double getRate() {
        return this.rate;
    }

    public final String getTitle() {
        return this.title;
    }

    public final double getValue() {
        return this.value;
    }
}
