package app.device;

import app.device.message.GradingSettings;
import app.model.Factory;

/**
 * Holds four separate ScaleMetrics instances, one per getter.
 */
public final class QuadrantSet extends GradingSettings<ScaleMetrics> {


    private QuadrantSet() {
        super(new ScaleMetrics(), new ScaleMetrics(), new ScaleMetrics(), new ScaleMetrics());
    }

    public final ScaleMetrics getFirst() {
        return this.first;
    }

    public final ScaleMetrics getSecond() {
        return this.second;
    }

    public final ScaleMetrics getThird() {
        return this.third;
    }

    public final ScaleMetrics getFourth() {
        return this.fourth;
    }

    public static final class QuadrantSetFactory extends GradingRequest<QuadrantSet> {

        public QuadrantSetFactory(final GradingParams gradingParams) {
            super(gradingParams);
        }

        @Override
        protected final Factory.InstanceFactory<QuadrantSet> createInstance() {
            return new Factory.InstanceFactory<QuadrantSet>(new QuadrantSet());
        }
    }
}
