/*
 * Builds three int tables, each indexed by an enum constant's ordinal and holding a small case
 * number, so a switch on one of those enums can jump on a plain int. The tables are filled once,
 * in the static initializer, when the class is first used. Every slot not assigned keeps the
 * default 0, which matches no case.
 */
package app.chart.model;

import app.device.model.HardnessUnit;
import app.device.model.FlushType;
import app.device.model.HeatingType;

// Ordinal lookup tables for switches over the device enums.
class EnumSwitchMaps {
    /**
     * Sized by HardnessUnit; only whE is given a case (1), and every other unit maps to 0.
     */
    static final int[] $SwitchMap$app$device$model$HardnessUnit = new int[HardnessUnit.values().length];
    /**
     * Filled from FlushType ordinals below, with cases 1 to 24 in the order the constants are
     * listed there.
     */
    static final int[] $SwitchMap$app$device$model$RangeSizeType;
    /**
     * Filled from HeatingType ordinals below, with cases 1 to 5.
     */
    static final int[] $SwitchMap$app$device$model$RangeType;

    static {
        // Each assignment sits in its own try. A constant missing from the enum at run time raises
        // NoSuchFieldError, which is swallowed, so only that slot stays 0 and the remaining
        // assignments still run instead of class initialization failing.
        try {
            $SwitchMap$app$device$model$HardnessUnit[HardnessUnit.whE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        // Created only after the HardnessUnit slot is set. Its length follows FlushType.values(),
        // so adding FlushType constants grows the table but leaves the new slots at 0 until a line
        // is added here.
        $SwitchMap$app$device$model$RangeSizeType = new int[FlushType.values().length];
        try {
            // rstUnknown takes case 1, so in this table an unknown flush type is told apart from
            // an unmapped one, which reads 0.
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstUnknown.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstNormal4Liters.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstNormal6Liters.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstNormal7Liters.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstNormal14Liters.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstNormal30Liters.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc5Liters.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc10Liters.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc14Liters.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc18Liters.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc20Liters.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc23Liters.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc30Liters.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc40Liters.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc50Liters.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc60Liters.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc70Liters.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc80Liters.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc120Liters.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc140Liters.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc180Liters.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc250Liters.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc400Liters.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeSizeType[FlushType.rstEwc600Liters.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        // Same pattern for HeatingType; rtUnknown gets its own case 5 rather than falling to 0.
        $SwitchMap$app$device$model$RangeType = new int[HeatingType.values().length];
        try {
            $SwitchMap$app$device$model$RangeType[HeatingType.rtHwe.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeType[HeatingType.rtHve.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeType[HeatingType.rtHvePlus.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeType[HeatingType.rtEwc.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$device$model$RangeType[HeatingType.rtUnknown.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
