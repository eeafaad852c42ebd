package app.report.page;

import app.print.layout.LayoutSettings;

/**
 * Padding and gap values for the sixth section. Every setter clamps its input to zero or more and
 * returns the stored value.
 */
public final class PageSpacing extends LayoutSettings {
    public final int getTopPadding() {
        return topPadding;
    }

    public final int getBottomPadding() {
        return bottomPadding;
    }

    public final int getLeftPadding() {
        return leftPadding;
    }

    public final int getGapA() {
        return gapA;
    }

    public final int getRightPadding() {
        return rightPadding;
    }

    public final int getGapB() {
        return gapB;
    }

    public final int getGapC() {
        return gapC;
    }

    public final int getGapD() {
        return gapD;
    }

    public final int setTopPadding(int i2) {
        // For example, setTopPadding(-3) stores and returns 0, and setTopPadding(12) stores 12.
        return topPadding = Math.max(i2, 0);
    }

    public final int setBottomPadding(int i2) {
        return bottomPadding = Math.max(i2, 0);
    }

    public final int setLeftPadding(int i2) {
        return leftPadding = Math.max(i2, 0);
    }

    public final int setGapA(int i2) {
        return gapA = Math.max(i2, 0);
    }

    public final int setRightPadding(int i2) {
        return rightPadding = Math.max(i2, 0);
    }

    public final int setGapB(int i2) {
        return gapB = Math.max(i2, 0);
    }

    public final int setGapC(int i2) {
        return gapC = Math.max(i2, 0);
    }

    public final int setGapD(int i2) {
        return gapD = Math.max(i2, 0);
    }
}
