package app.report.page;

import app.print.layout.FrameSettings;
import app.heating.options.DeliveryAvailability;
import app.heating.options.FreezeproofState;
import app.heating.options.PlannedChoice;
import app.heating.options.SafetyValveType;
import app.heating.options.TreatmentType;
import app.heating.options.YesNoChoice;

/**
 * Holds six options for the fifth section, which prints them in the order A, B, D, E, G, F. Each
 * must be non-null at export because getLabel is called on it.
 */
public class PageDecor extends FrameSettings {
    public DeliveryAvailability getFieldA() {
        return deliveryAvailability;
    }

    public PlannedChoice getFieldB() {
        return plannedChoice;
    }

    public YesNoChoice getFieldD() {
        return yesNoChoice;
    }

    public SafetyValveType getFieldF() {
        return safetyValveType;
    }

    public TreatmentType getFieldE() {
        return treatmentType;
    }

    public FreezeproofState getFieldG() {
        return freezeproofState;
    }

    public void setFieldA(DeliveryAvailability deliveryAvailability) {
        this.deliveryAvailability = deliveryAvailability;
    }

    public void setFieldB(PlannedChoice plannedChoice) {
        this.plannedChoice = plannedChoice;
    }

    public void setFieldD(YesNoChoice yesNoChoice) {
        this.yesNoChoice = yesNoChoice;
    }

    public void setFieldF(SafetyValveType safetyValveType) {
        this.safetyValveType = safetyValveType;
    }

    public void setFieldE(TreatmentType treatmentType) {
        this.treatmentType = treatmentType;
    }

    public void setFieldG(FreezeproofState freezeproofState) {
        this.freezeproofState = freezeproofState;
    }
}
