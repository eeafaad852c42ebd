/*
 * Read-only getters that return inherited ExposureSettings fields unchanged under other names,
 * plus a preview decoded from the inherited value.
 */
package app.device;

import android.graphics.Bitmap;

import app.data.model.ImageUtils;
import app.device.message.ExposureSettings;

public final class ItemDetails extends ExposureSettings {

    public final double getWeight() {
        return this.scaleSpeed;
    }

    public final String getCode() {
        return this.deviceVersion;
    }

    public final String getName() {
        return this.powerKey;
    }

    public final double getAmount() {
        return this.powerCoefficient;
    }

    public final Bitmap getPreview() {
        // Decodes on every call rather than caching, so repeated calls repeat the decoding work.
        return ImageUtils.decodeBitmap(this.value, true);
    }

    public final String getLabel() {
        return this.powerMode;
    }

    public final double getRate() {
        return this.powerMultiplier;
    }

    public final String getTitle() {
        return this.currentMode;
    }

    public final double getValue() {
        return this.currentMultiplier;
    }
}
