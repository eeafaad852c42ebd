/*
 * Exposes inherited ColorParams integer and double fields under neutral names, plus one derived
 * total.
 */
package app.device;

import app.device.message.ColorParams;

public final class ScaleMetrics extends ColorParams
{
    /**
     * With b true, returns coolTint directly; otherwise returns start plus end. Example: coolLevel
     * 3 and coolCoverage 4 give 7.
     */
    public final int getTotal(final boolean b) {
        int n;
        if (b) {
            n = this.coolTint;
        }
        else {
            n = this.getStart() + this.getEnd();
        }
        return n;
    }

    public final int getStart() {
        return this.coolLevel;
    }

    public final int getEnd() {
        return this.coolCoverage;
    }

    public final int getCount() {
        return this.coolFlags;
    }

    public final double getRatio() {
        return this.coolValue;
    }

    public final int getMaxCount() {
        return this.coolMode;
    }

    public final double getScale() {
        return this.coolVolume;
    }
}
