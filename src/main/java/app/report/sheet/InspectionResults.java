/*
 * Exposes the inherited house-connection fields as inspection results: three option values, three
 * Boolean flags that may be null, and an integer score, each through a getter and setter that map
 * onto a differently named inherited field.
 */
package app.report.sheet;

import app.heating.options.PipeDiameter;
import app.heating.options.PipeMaterial;
import app.heating.options.Thickness;
import app.network.model.HouseConnectionData;

public class InspectionResults extends HouseConnectionData {

    public PipeDiameter getInspection() {
        return connectionType;
    }

    public void setInspection(PipeDiameter value) {
        connectionType = value;
    }

    public Thickness getResult() {
        return meterSystem;
    }

    public void setResult(Thickness value) {
        meterSystem = value;
    }

    public PipeMaterial getGrade() {
        return pipeMaterial;
    }

    public void setGrade(PipeMaterial value) {
        pipeMaterial = value;
    }

    /**
     * Returns the boxed field as is; callers that test it in a condition unbox it, so it must hold
     * a value by then.
     */
    public Boolean isValid() {
        return waterSupply;
    }

    public void setValid(Boolean value) {
        waterSupply = value;
    }

    public Boolean isPassed() {
        return pressureRelief;
    }

    public void setPassed(Boolean value) {
        pressureRelief = value;
    }

    public Boolean isApproved() {
        return fireProtection;
    }

    public void setApproved(Boolean value) {
        fireProtection = value;
    }

    public int getScore() {
        return workingPressure;
    }

    /**
     * Negative scores are stored as 0 and the stored value is returned, so setScore(-4) yields 0.
     */
    public int setScore(int value) {
        return workingPressure = Math.max(value, 0);
    }
}
