/*
 * Stores vehicle dimension and equipment values in the inherited object-details fields and turns
 * them into display text and selection boxes. Scale setters turn a list index into a float via
 * scaleFromIndex, and buildScaleBox turns the stored float back into that index, so a box built
 * after a setter call preselects the same entry. Integer values are stored as given and shown as
 * empty text when zero, except the two count texts, which always print the number and a unit
 * label. Weight and total length are clamped to non-negative on write.
 */
package app.report.sheet;

import android.content.Context;

import app.building.type.BuildingType;
import app.core.StringUtils;
import app.device.model.HardnessUnit;
import app.format.ParamValue;
import app.format.field.FloatRangeField;
import app.format.field.IntRangeField;
import app.widget.range.base.BaseRange;
import app.heating.options.PipeMaterial;
import app.network.model.ObjectDetailsData;
import app.resources.ids.StringIds;

public final class DimensionData extends ObjectDetailsData {

    // index 0 maps to 1.0, each step adds 0.1
    private static final float scaleFromIndex(int index) { return 1f + index / 10F; }

    // selected index is -1 when no scale is set
    private static final ParamValue buildScaleBox(float scale, int count) {

        BaseRange range;
        ParamValue box;

        // Inverse of scaleFromIndex: a stored 1.5 gives round(0.5 * 10) = 5, and scaleFromIndex(5)
        // gives 1.5 again; the rounding absorbs float error such as 1.4999 becoming 4.999.
        int index = scale == 0 ? -1 : Math.round((scale - 1F) * 10F);

        box = new ParamValue();

        // The first two arguments, 1 and 0.1, are the same values scaleFromIndex uses, which keeps
        // the computed index and the range entries in step.
        range = FloatRangeField.createRange(1f, 0.1f, count, 1, true);
        range.getSuffix().setResId(StringIds.J1);
        box.add(range);
        box.setIndex(index);

        return box;
    }

    private static final ParamValue buildSizeBox(int index, int count) {

        ParamValue box;

        box = new ParamValue();

        // The stored integer is used directly as the selected index, with no conversion as in the
        // scale boxes.
        box.add(IntRangeField.createSpanFlag(0, 1, count + 1, true));
        box.setIndex(index);

        return box;
    }

    private static final ParamValue buildRatioBox(int index, int count) {

        ParamValue box;

        BaseRange range;

        box = new ParamValue();

        range = IntRangeField.createSpanFlag(
                0, 1, count + 1, true);
        // Unlike buildSizeBox, this range also gets a unit suffix and has its spacing disabled;
        // the index is again the stored value itself.
        range.getSuffix().setResId(HardnessUnit.whDh.getDecimals());
        range.disableSpacing();
        box.add(range);
        box.setIndex(index);

        return box;
    }

    /**
     * Reads noBypass, the same field setEnabled writes.
     */
    public final boolean isEnabled() {
        return noBypass;
    }

    /**
     * The three scale setters cross fields: length goes to bodyHeight, width to bodyLength and
     * height to bodyWidth; buildLengthBox, buildWidthBox and buildHeightBox read those same
     * fields, so each setter and its box stay paired.
     */
    public final void setLengthScale(int value) { bodyHeight = scaleFromIndex(value); }

    public final void setWidthScale(int value) { bodyLength = scaleFromIndex(value); }

    public final void setHeightScale(int value) { bodyWidth = scaleFromIndex(value); }

    public final void setCount(int value) { dwellingHeight = value; }

    public final void setFront(int value) { heatBand = value; }

    public final void setRear(int value) { heatRating = value; }

    public final void setCenter(int value) { heatArea = value; }

    public final void setEnabled(boolean value) { noBypass = value; }

    public final void setPhotoLayout(BuildingType value) { objectType = value; }

    public final void setVehicleType(PipeMaterial value) { pipeMaterial = value; }

    /**
     * This and setTotalLength store negative input as 0 and return the stored value, so
     * setWeight(-2.5) stores and returns 0.0.
     */
    public final double setWeight(double value) {
        return supplyPressure = Math.max(value, 0d);
    }

    public final void setAxle(int value) { usageArea = value; }

    public final double setTotalLength(double value) {
        return waterConsumption = Math.max(value, 0d);
    }

    public final void setDoorCount(int value) { waterHeight = value; }

    public final String getDimensionsText(Context context) {

        // All three must be exactly 0 for empty text; if any one is set, all three are printed,
        // zeros included.
        if (bodyLength == 0f && bodyWidth == 0f && bodyHeight == 0f)
            return "";

        // Printed order is bodyLength x bodyWidth x bodyHeight, that is the values from
        // setWidthScale, setHeightScale and setLengthScale in that order.
        return StringUtils.formatDimension(bodyLength, 1, true) + " x "
                + StringUtils.formatDimension(bodyWidth, 1, true) + " x "
                + StringUtils.formatDimension(bodyHeight, 1, true) + " "
                + StringUtils.getString(context, StringIds.J1);
    }

    /**
     * Unlike getFront and the other blanking getters, a zero count prints as 0 followed by the
     * unit label.
     */
    public final String getCountText(Context context) {
        return StringUtils.formatInt(dwellingHeight) + " "
                + HardnessUnit.whDh.getUnitLabel(context);
    }

    public final String getFront() {
        return heatBand == 0 ? "" : StringUtils.formatInt(heatBand);
    }

    public final String getRear() {
        return heatRating == 0 ? "" : StringUtils.formatInt(heatRating);
    }

    public final String getCenter() {
        return heatArea == 0 ? "" : StringUtils.formatInt(heatArea);
    }

    public final BuildingType getPhotoLayout() { return objectType; }

    public final PipeMaterial getVehicleType() {
        return pipeMaterial;
    }

    public final double getWeight() {
        return supplyPressure;
    }

    public final String getAxle() {
        return usageArea == 0 ? "" : StringUtils.formatInt(usageArea);
    }

    public final double getTotalLength() {
        return waterConsumption;
    }

    public final String getDoorCountText(Context context) {
        return StringUtils.formatInt(waterHeight)
                + " " + HardnessUnit.whDh.getUnitLabel(context);
    }

    public final ParamValue buildLengthBox() {
        return buildScaleBox(bodyHeight, 90);
    }

    public final ParamValue buildWidthBox() {
        return buildScaleBox(bodyLength, 491);
    }

    public final ParamValue buildHeightBox() {
        return buildScaleBox(bodyWidth, 491);
    }

    /**
     * Count and door rows use the ratio box with its unit suffix; front, rear, center and axle
     * rows use the plain size box.
     */
    public final ParamValue buildCountRow() {
        return buildRatioBox(dwellingHeight, 50);
    }

    public final ParamValue buildFrontRow() {
        return buildSizeBox(heatBand, 100);
    }

    public final ParamValue buildRearRow() {
        return buildSizeBox(heatRating, 100);
    }

    public final ParamValue buildCenterRow() {
        return buildSizeBox(heatArea, 100);
    }

    public final ParamValue buildAxleRow() {
        return buildSizeBox(usageArea, 100);
    }

    public final ParamValue buildDoorRow() {
        return buildRatioBox(waterHeight, 100);
    }
}
