package app.report.page;

import app.print.layout.MeasureSettings;
import app.heating.options.BuildingType;
import app.heating.options.VacationMode;

/**
 * Page frame values. The int and double setters clamp negative input to zero and return the value
 * actually stored.
 */
public class PageFrame extends MeasureSettings {
    public final BuildingType getPaper() {
        return buildingType;
    }

    public final int getMarginTop() {
        return marginTop;
    }

    public final VacationMode getHeader() {
        return vacationMode;
    }

    public final double getScale() {
        return scale;
    }

    public final void setPaper(BuildingType buildingType) {
        this.buildingType = buildingType;
    }

    public final int setMarginTop(int i2) {
        return marginTop = Math.max(i2, 0);
    }

    public final void setHeader(VacationMode vacationMode) {
        this.vacationMode = vacationMode;
    }

    public final double setScale(double d2) {
        // Math.max passes NaN through unchanged, so NaN is stored and returned as is.
        return scale = Math.max(d2, 0.0d);
    }
}
