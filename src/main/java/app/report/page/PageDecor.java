/*
 * Maps six inherited FrameSettings fields to lettered accessors. Each pair reads and writes one
 * field with no checks, so null can be stored and returned. ReportPageBuilder reads all six
 * getters and calls getLabel on each result, so every field needs a value before a document is
 * built.
 */
package app.report.page;

import app.print.layout.FrameSettings;
import app.heating.options.DeliveryAvailability;
import app.heating.options.FreezeproofState;
import app.heating.options.PlannedChoice;
import app.heating.options.SafetyValveType;
import app.heating.options.TreatmentType;
import app.heating.options.YesNoChoice;

public class PageDecor extends FrameSettings {
    /**
     * Letters do not follow field order: E maps to wrapType and F to shadowStyle. The report lists
     * them in the order A, B, D, E, G, F.
     */
    public DeliveryAvailability getFieldA() {
        return edgeLine;
    }

    public PlannedChoice getFieldB() {
        return edgeLineStyle;
    }

    public YesNoChoice getFieldD() {
        return fillPattern;
    }

    public SafetyValveType getFieldF() {
        return shadowStyle;
    }

    public TreatmentType getFieldE() {
        return wrapType;
    }

    public FreezeproofState getFieldG() {
        return wrapGap;
    }

    public void setFieldA(DeliveryAvailability deliveryAvailability) {
        this.edgeLine = deliveryAvailability;
    }

    public void setFieldB(PlannedChoice plannedChoice) {
        this.edgeLineStyle = plannedChoice;
    }

    public void setFieldD(YesNoChoice yesNoChoice) {
        this.fillPattern = yesNoChoice;
    }

    public void setFieldF(SafetyValveType safetyValveType) {
        this.shadowStyle = safetyValveType;
    }

    public void setFieldE(TreatmentType treatmentType) {
        this.wrapType = treatmentType;
    }

    public void setFieldG(FreezeproofState freezeproofState) {
        this.wrapGap = freezeproofState;
    }
}
