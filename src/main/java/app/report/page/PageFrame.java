/*
 * Wraps inherited MeasureSettings fields as paper, top margin, header and scale, which the
 * report's first section prints.
 */
package app.report.page;

import app.print.layout.MeasureSettings;
import app.heating.options.BuildingType;
import app.heating.options.VacationMode;

public class PageFrame extends MeasureSettings {
    public final BuildingType getPaper() {
        return unit;
    }

    public final int getMarginTop() {
        return unitAnchor;
    }

    public final VacationMode getHeader() {
        return verticalAlign;
    }

    public final double getScale() {
        return width;
    }

    public final void setPaper(BuildingType buildingType) {
        this.unit = buildingType;
    }

    /**
     * Negative input is clamped to 0 before it is stored. For example, -5 stores and returns 0,
     * and 8 stores and returns 8.
     */
    public final int setMarginTop(int i2) {
        return unitAnchor = Math.max(i2, 0);
    }

    public final void setHeader(VacationMode vacationMode) {
        this.verticalAlign = vacationMode;
    }

    /**
     * Scale is clamped the same way, so -0.5 stores 0.0. NaN passes through Math.max unchanged.
     */
    public final double setScale(double d2) {
        return width = Math.max(d2, 0.0d);
    }
}
