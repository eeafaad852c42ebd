/*
 * Read accessors over ProgramSettings. Numbers and codes are returned directly, text fields are
 * returned as stored, and unit captions are resolved through each unit's getLabel with a Context
 * supplied by the caller. An image is decoded from the inherited value.
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;

import app.data.model.ImageUtils;
import app.device.message.ProgramSettings;
import app.units2.VolumeUnit;

public final class ItemDisplayInfo extends ProgramSettings
{
    public final double getSize() {
        return this.volume;
    }

    public final int getColumns() {
        return this.coolingModeCode;
    }

    public final int getRows() {
        return this.prodDayCode;
    }

    public final int getDepth() {
        return this.pumpModeCode;
    }

    public final int isSpecial() {
        // Returns 1 only when volumeUnit is VolumeUnit.vtM3 and 0 for any other unit, as an int
        // rather than a boolean.
        return (this.volumeUnit == VolumeUnit.vtM3) ? 1 : 0;
    }

    public final double getWidth() {
        return this.deltaValue;
    }

    public final String getFirstText(final Context context) {
        // Each caption is resolved per call from the given Context, so it follows that Context's
        // resources.
        return this.volumeUnit.getLabel(context);
    }

    public final String getKey() {
        return this.coolingMode;
    }

    public final String getSecondText(final Context context) {
        return this.coolingModeUnit.getLabel(context);
    }

    public final Bitmap getImage() {
        // Decodes again on every call; nothing is cached.
        return ImageUtils.decodeBitmap(this.value, true);
    }

    public final double getHeight() {
        return this.pressureChange;
    }

    public final int isFlagged() {
        // Same test as isSpecial, but on volumeUnitDisplay, so the two results can differ when
        // volumeUnit and volumeUnitDisplay differ.
        return (this.volumeUnitDisplay == VolumeUnit.vtM3) ? 1 : 0;
    }

    public final String getThirdText(final Context context) {
        return this.volumeUnitDisplay.getLabel(context);
    }

    public final String getName() {
        return this.prodDay;
    }

    public final String getFourthText(final Context context) {
        return this.dayCountUnit.getLabel(context);
    }

    public final String getCaption() {
        return this.pumpMode;
    }

    public final String getFifthText(final Context context) {
        return this.pumpModeUnit.getLabel(context);
    }
}
