/*
 * Base for result subpages. createFragment asks the subclass for a fresh query object through
 * createResult and has it build a processor from the thread-safe context, the connect section for
 * this holder, a new LocaleInfo, and the connection's user token and name. That processor is
 * wrapped in a SimpleActivityResultFragment. ResultPageArgs ties the builders to AlarmItem.
 */
package app.ui.subpage;

import android.os.Parcel;

import app.chart.model.AlarmItem;
import app.chart.model.RangeStatistics;
import app.config.AppConfig;
import app.core.Session;
import app.core.storage.Consumer;
import app.data.model.LocaleInfo;
import app.ui.worker.SimpleResultFragment;
import d.a.d.m.task.function.Processor;

abstract class ResultPageBase<Builder extends ResultPageBase.ResultPageArgs<Builder, ?>, ResultData extends RangeStatistics.StatisticsQuery<?, ?, ?, ResultData>> extends ChartSubpageFragment<Builder, ResultData, SimpleResultFragment.SimpleActivityResultFragment<?, ResultData>> implements Consumer.Deliverer<ResultData> {

    /**
     * Called once for every fragment created; the returned object builds the query.
     */
    abstract ResultData createResult();

    @Override
    final SimpleResultFragment.SimpleActivityResultFragment<?, ResultData> createFragment(Builder args) {

        // Each fragment gets its own new LocaleInfo.
        LocaleInfo r = LocaleInfo.create();
        ResultData result = createResult();
        // The query carries the user's token as its user group and is labelled with the item's
        // name.
        Processor.CloseableProcessor<? super Session, Object, ResultData> processor = result.createQuery(getThreadSafeContext(), AppConfig.connectSectionForHolder(this), r, args.connection.getOptions().getUserToken(), args.connection.getName());
        // The fragment runs the processor and receives its ResultData.
        return SimpleResultFragment.SimpleActivityResultFragment.ofCallback(processor);
    }

    public static abstract class ResultPageArgs<Derivative extends ResultPageArgs<Derivative, UiClass>, UiClass extends ReflectedSubpageItem<Derivative>> extends ChartSubpageFragment.FragmentBuilder<Derivative, UiClass, AlarmItem> {

        ResultPageArgs(AlarmItem item) {
            super(item);
        }

        ResultPageArgs(Parcel source) {
            super(source);
        }
    }
}
