/*
 * A GradingSettings holding four ScaleMetrics for current and previous cool and warm values,
 * exposed as first to fourth. QuadrantSetFactory links it to a GradingRequest by supplying a
 * factory around a fresh QuadrantSet.
 */
package app.device;

import app.device.message.GradingSettings;
import app.model.Factory;

public final class QuadrantSet extends GradingSettings<ScaleMetrics> {


    private QuadrantSet() {
        // Each of the four slots gets its own ScaleMetrics, so no two getters return the same
        // object.
        super(new ScaleMetrics(), new ScaleMetrics(), new ScaleMetrics(), new ScaleMetrics());
    }

    public final ScaleMetrics getFirst() {
        return this.coolCurrent;
    }

    public final ScaleMetrics getSecond() {
        return this.coolPrevious;
    }

    public final ScaleMetrics getThird() {
        return this.warmCurrent;
    }

    public final ScaleMetrics getFourth() {
        return this.warmPrevious;
    }

    public static final class QuadrantSetFactory extends GradingRequest<QuadrantSet> {

        public QuadrantSetFactory(final GradingParams gradingParams) {
            super(gradingParams);
        }

        @Override
        protected final Factory.InstanceFactory<QuadrantSet> getFactory() {
            // Each call wraps a new QuadrantSet, so separate requests never share one.
            return new Factory.InstanceFactory<QuadrantSet>(new QuadrantSet());
        }
    }
}
