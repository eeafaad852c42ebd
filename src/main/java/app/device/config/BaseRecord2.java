/*
 * Abstract subtype of AbstractCycleItem that adds no members of its own.
 */
package app.device.config;

import app.chart.model.AbstractCycleItem;

public abstract class BaseRecord2 extends AbstractCycleItem {

}
