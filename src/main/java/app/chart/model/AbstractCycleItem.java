/*
 * Keeps at most one result listener. onResult ignores the object it receives and hands this item
 * itself to that listener, and does nothing while no listener is registered.
 */
package app.chart.model;

import app.device.config.SleepPlanHolder;
import app.water.setup.ResultListener;

public abstract class AbstractCycleItem extends SleepPlanHolder {
    private ResultListener listener = null;

    @Override
    public final void register(ResultListener resultListener) {
        this.listener = resultListener;
    }

    protected final int getCycleDay() {
        return sleepPlan.getValue();
    }

    @Override
    public final void onResult(Object obj) {
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onResult(this);
        }
    }
}
