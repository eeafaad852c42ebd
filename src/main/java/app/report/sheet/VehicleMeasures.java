/*
 * Exposes the inherited extraction-point fields as vehicle measures: seven non-negative integers
 * and one tested flag. Each integer setter clamps negative input to 0 with Math.max and returns
 * the stored value, while the getters return the field directly.
 */
package app.report.sheet;

import app.network.model.ExtractionPointData;

public class VehicleMeasures extends ExtractionPointData {

    public int getWeight() {
        return sectionCode;
    }

    /**
     * Weight lives in sectionCode, so setWeight(-1) stores 0 and getWeight then returns 0; width
     * uses branchCode, seats waterBasinCode, doors waterMeter, axles usage and height cover, and
     * only depth shares its field's name.
     */
    public int setWeight(int value) {
        return sectionCode = Math.max(value, 0);
    }

    public int getSeats() {
        return waterBasinCode;
    }

    public int setSeats(int value) {
        return waterBasinCode = Math.max(value, 0);
    }

    public int getDoors() {
        return waterMeter;
    }

    public int setDoors(int value) {
        return waterMeter = Math.max(value, 0);
    }

    public int getAxles() {
        return usage;
    }

    public int setAxles(int value) {
        return usage = Math.max(value, 0);
    }

    public int getWidth() {
        return branchCode;
    }

    public int setWidth(int value) {
        return branchCode = Math.max(value, 0);
    }

    public int getDepth() {
        return depth;
    }

    public int setDepth(int value) {
        return depth = Math.max(value, 0);
    }

    public int getHeight() {
        return cover;
    }

    public int setHeight(int value) {
        return cover = Math.max(value, 0);
    }

    public boolean isTested() {
        return fixed;
    }

    public void setTested(boolean value) {
        fixed = value;
    }
}
