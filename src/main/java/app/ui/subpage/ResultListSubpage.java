/*
 * Page that shows two text lists built from its parcelable args. The detail list has four labelled
 * integers plus their total. The summary list has a condition title and the volume and duration
 * from alert settings, each with its unit. ResultListArgs carries the four values and an
 * AlertSettings through a Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order. getItemClass ties the args to this page, buildItem returns the args object itself,
 * and openPage hands the args to ResultDispatch.
 */
package app.ui.subpage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import app.device.config.ScheduleDevice;
import app.chart.model.RangeStatistics;
import app.chart.model.ScreenBase;
import app.chart.model.TimelineModel;
import app.water.setup.StandardProfile;
import app.devices.pipes.list.TextAdapter;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;
import app.format3.IntFormatter;

import de.zentedor.tools.ui.CsLinearLayout;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.ResultDispatch;

import java.util.List;

public final class ResultListSubpage extends TitledPageBase<ResultListSubpage.ResultListArgs> {

    //
    // ui
    //

    @Override
    final int getTitleViewId() {
        // View id the base class uses to find this page's title.
        return ViewIds.resultListTitle;
    }

    //
    // binding
    //

    @Override
    protected final void onApplyBuilder(final ResourceActivity context, final ResultListArgs args) {
        // The base binding runs first, then the content layout is replaced before any lookup.
        super.onApplyBuilder(
                context,
                args
        );
        setContentLayout(LayoutIds.resultListContent);
        // The info layout is always hidden, because the condition is the constant false.
        ViewUtils.setVisibleIf(
                false,
                (CsLinearLayout) findViewById2(ViewIds.infoLayout)
        );
        final RecyclerView detailList = (RecyclerView) findViewById2(ViewIds.detailList);
        final RecyclerView summaryList = (RecyclerView) findViewById2(ViewIds.summaryList);

        // Each list is filled only when its view exists in the layout. A missing list is skipped
        // without error.
        if (detailList != null) {
            detailList.setAdapter(
                    new TextAdapter().setItems(
                            args.detailItems(),
                            false
                    )
            );
        }

        if (summaryList != null) {
            summaryList.setAdapter(
                    new TextAdapter().setItems(
                            args.summaryItems(),
                            false
                    )
            );
        }
    }

    public static final class ResultListArgs extends TitledPageBase.TitledPageArgs<ResultListArgs, ResultListSubpage> {

        /**
         * The four values are formatted in detailItems and summed by total. They are parcelled as
         * ints in declaration order.
         */
        private final int primaryValue;
        private final int secondaryValue;
        private final int tertiaryValue;
        private final int quaternaryValue;
        /**
         * writeToParcel calls writeToParcel2 on this field, so a null stats throws when the args
         * are parcelled.
         */
        private final ScheduleDevice.AlertSettings stats;

        /**
         * Read order mirrors writeToParcel: superclass state, the four ints in declaration order,
         * then stats.
         */
        private ResultListArgs(final Parcel in) {
            super(in);
            this.primaryValue = ParcelUtils.readInt(in);
            this.secondaryValue = ParcelUtils.readInt(in);
            this.tertiaryValue = ParcelUtils.readInt(in);
            this.quaternaryValue = ParcelUtils.readInt(in);
            this.stats = new ScheduleDevice.AlertSettings(
                    in
            );
        }

        public ResultListArgs(final ScreenBase base, final int primaryValue, final int secondaryValue, final int tertiaryValue, final int quaternaryValue, final ScheduleDevice.AlertSettings stats) {
            super(base);
            this.primaryValue = primaryValue;
            this.secondaryValue = secondaryValue;
            this.tertiaryValue = tertiaryValue;
            this.quaternaryValue = quaternaryValue;
            this.stats = stats;
        }

        // sum of all four values
        private int total() {
            // e.g. 2, 3 and 4 with a quaternary value of 10 give a total of 19. A sum past the int
            // range wraps.
            return primaryValue + secondaryValue + tertiaryValue + quaternaryValue;
        }

        @Override
        protected final Class<ResultListSubpage> getItemClass() {
            return ResultListSubpage.class;
        }

        @Override
        protected final ResultListArgs buildItem() {
            // Returns this same object, not a copy.
            return this;
        }

        final List<RangeStatistics.RangeBounds> detailItems() {
            // A new formatter is created on each call. The same instance formats all five rows.
            final IntFormatter.IntFormatterBase formatter = IntFormatter.IntFormatterBase.create(true);
            // Rows appear in fixed order: primary, secondary, tertiary, quaternary, then the total
            // of all four.
            return new RangeStatistics.RangeBounds.RangeBoundsBuilder()
                    .addFormattedRange(
                            StringIds.primaryLabel,
                            primaryValue,
                            formatter
                    ).addFormattedRange(
                            StringIds.secondaryLabel,
                            secondaryValue,
                            formatter
                    ).addFormattedRange(
                            StringIds.tertiaryLabel,
                            tertiaryValue,
                            formatter
                    ).addFormattedRange(
                            StringIds.quaternaryLabel,
                            quaternaryValue,
                            formatter
                    )
                    .addFormattedRange(
                            StringIds.totalLabel,
                            total(),
                            formatter
                    );
        }

        final List<RangeStatistics.RangeBounds> summaryItems() {
            final IntFormatter.IntFormatterBase formatter = IntFormatter.IntFormatterBase.create(true);
            // The condition index is turned into a title resource by TimelineModel. Volume carries
            // the StandardProfile title as its unit, and duration carries durationUnit.
            return new RangeStatistics.RangeBounds.RangeBoundsBuilder()
                    .addRange(
                            StringIds.conditionLabel,
                            TimelineModel.titleResForIndex(stats.getCondition())
                    )
                    .addFormattedRangeStyled(
                            StringIds.volumeLabel,
                            stats.getVolume(),
                            formatter,
                            StandardProfile.stStandard.getTitleRes()
                    ).addFormattedRangeStyled(
                            StringIds.durationLabel,
                            stats.getDuration(),
                            formatter,
                            StringIds.durationUnit
                    );
        }

        public final void openPage(final Context context) {
            // Posts these args through ResultDispatch, with the page class coming from
            // getItemClass.
            ResultDispatch.postResult(this, context);
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            // Superclass fields are written first, matching the superclass read at the start of
            // the Parcel constructor.
            super.writeToParcel(dest, flags);
            ParcelUtils.writeInt(
                    dest,
                    primaryValue
            );
            ParcelUtils.writeInt(
                    dest,
                    secondaryValue
            );
            ParcelUtils.writeInt(
                    dest,
                    tertiaryValue
            );
            ParcelUtils.writeInt(
                    dest,
                    quaternaryValue
            );
            // Written last, matching the constructor, which reads stats after the four ints.
            stats.writeToParcel2(dest);
        }

        /**
         * Parcelable requires a public static CREATOR to rebuild the args from a Parcel.
         */
        public static final Parcelable.Creator<ResultListArgs> CREATOR = new Parcelable.Creator<ResultListArgs>() {
            @Override
            public final ResultListSubpage.ResultListArgs createFromParcel(final Parcel source) {
                return new ResultListArgs(source);
            }

            @Override
            public final ResultListSubpage.ResultListArgs[] newArray(final int size) {
                // The returned array has the requested size and holds only nulls.
                return new ResultListArgs[size];
            }
        };
    }
}
