/*
 * Base for reflected subpage items that receive their settings as a Parcelable builder.
 * ItemBuilder.buildResult creates the host activity's arguments for the class from getItemClass
 * and stores buildItem's result under builderKey. onCreate2 reads that builder back and then calls
 * onApplyBuilder followed by onApplyBuilderExtras, so subclasses can apply it in two steps. The
 * builder's rootFlow is true when it was built from an AlarmItem screen, survives parceling, and
 * becomes the answer of requiresSession.
 */
package app.ui.subpage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.chart.model.AlarmItem;
import app.chart.model.ScreenBase;
import app.data.model.ActivityHost;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.support.ResultFactory;

abstract class ReflectedSubpageItem2<Builder extends ReflectedSubpageItem2.ItemBuilder<Builder, ?>> extends
        UiReflectedSubpageActivityItem {
    private static final String tag = ActivityDelegate.getActivityTag(ReflectedSubpageItem2.class);
    /**
     * The key is the activity tag plus a suffix, which keeps it apart from other extras of the
     * same activity.
     */
    private static final String builderKey = tag + "b";

    //############################################## private

    private Builder builder;

    //############################################## public

    public abstract static class ItemBuilder<Builder extends ItemBuilder<Builder, Impl>, Impl extends ReflectedSubpageItem2<Builder>> implements
            Parcelable, ResultFactory {
        private final boolean rootFlow;

        //##########################################

        protected ItemBuilder(final Parcel parcel) {
            super();

            // readFlag here pairs with writeBoolean in writeToParcel.
            this.rootFlow = ParcelUtils.readFlag(parcel);
        }

        protected ItemBuilder(final ScreenBase screen) {
            super();

            // True only for AlarmItem screens; any other screen, null included, gives false.
            this.rootFlow = (screen instanceof AlarmItem);
        }

        //##########################################

        @Override
        public final ActivityHost buildResult(final Context context) {
            final ActivityHost result = UiReflectedSubpageActivityItem.newBuilder(
                    context,
                    this.getItemClass()
            );
            // The builder that buildItem returns is stored whole, so onCreate2 receives it with
            // every subclass field it wrote.
            result.putParcelable(builderKey, this.buildItem());

            return result;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        //##########################################

        protected abstract Builder buildItem();

        protected abstract Class<Impl> getItemClass();

        //##########################################

        @Override
        public void writeToParcel(final Parcel data, final int flags) {
            // Writes only rootFlow. A subclass that adds fields must write them after calling
            // this, because the parcel constructor reads the flag first.
            ParcelUtils.writeBoolean(data, this.rootFlow);
        }
    }

    //############################################## protected

    protected void onApplyBuilder(final ResourceActivity activity, final Builder builder) {
        // nothing to do
    }

    protected void onApplyBuilderExtras(final ResourceActivity activity, final Builder builder) {
        // nothing to do
    }

    //############################################## protected

    protected final Builder getBuilder() {
        return this.builder;
    }

    //############################################## <UiReflectedSubpageActivityItem>

    @SuppressWarnings("unchecked")
    @Override
    protected final void onCreate2(final ResourceActivity activity) {
        super.onCreate2(activity);

        // Unchecked cast: the extra has to be a builder of the matching type, as buildResult
        // stores it.
        this.builder = (Builder) this.getActivityParams().getExtra(builderKey);

        this.onApplyBuilder(activity, this.builder);
        this.onApplyBuilderExtras(activity, this.builder);
    }

    @Override
    protected final boolean requiresSession() {
        // Depends on onCreate2 having set builder.
        return ((ItemBuilder<?, ?>) this.builder).rootFlow;
    }
}
