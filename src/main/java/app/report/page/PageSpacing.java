/*
 * Exposes eight inherited int fields of LayoutSettings as paddings and gaps. Each setter clamps
 * negative input to zero with Math.max, then stores and returns the result. As a result, these
 * setters never leave a field below zero.
 */
package app.report.page;

import app.print.layout.LayoutSettings;

public final class PageSpacing extends LayoutSettings {
    public final int getTopPadding() {
        return spacing;
    }

    public final int getBottomPadding() {
        return border;
    }

    public final int getLeftPadding() {
        return boxWidth;
    }

    public final int getGapA() {
        return distance;
    }

    public final int getRightPadding() {
        return wrapMargin;
    }

    public final int getGapB() {
        return cellPadding;
    }

    public final int getGapC() {
        return unitCount;
    }

    public final int getGapD() {
        return offset;
    }

    /**
     * For example, setTopPadding(-3) stores and returns 0, and setTopPadding(12) stores and
     * returns 12. The report prints each value through StringUtils.intToString.
     */
    public final int setTopPadding(int i2) {
        return spacing = Math.max(i2, 0);
    }

    public final int setBottomPadding(int i2) {
        return border = Math.max(i2, 0);
    }

    public final int setLeftPadding(int i2) {
        return boxWidth = Math.max(i2, 0);
    }

    public final int setGapA(int i2) {
        return distance = Math.max(i2, 0);
    }

    public final int setRightPadding(int i2) {
        return wrapMargin = Math.max(i2, 0);
    }

    public final int setGapB(int i2) {
        return cellPadding = Math.max(i2, 0);
    }

    public final int setGapC(int i2) {
        return unitCount = Math.max(i2, 0);
    }

    public final int setGapD(int i2) {
        return offset = Math.max(i2, 0);
    }
}
