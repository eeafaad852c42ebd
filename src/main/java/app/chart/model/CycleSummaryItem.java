/*
 * Adds nothing to BaseRecord2; every field and method is inherited.
 */
package app.chart.model;

import app.device.config.BaseRecord2;

public final class CycleSummaryItem extends BaseRecord2 {
}
