package app.ui.subpage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.chart.model.AlarmItem;
import app.chart.model.ScreenBase;
import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;
import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.support.ResultFactory;

/**
 * Subpage item that is set up by a parcelable {@link Builder} passed in its arguments.
 *
 * @param <BuilderType> builder type of the item
 */
abstract class ReflectedSubpageItem<BuilderType extends ReflectedSubpageItem.Builder<BuilderType, ?, ?>> extends UiReflectedSubpageActivityItem {

    /**
     * Item builder template for sub item instances.
     */
    public static abstract class Builder<
            Derivative extends Builder<Derivative, UiClass, ConnectionType>,
            UiClass extends ReflectedSubpageItem<Derivative>,
            ConnectionType extends ScreenBase
            > implements Parcelable, ResultFactory {

        /**
         * Connection the item is based on.
         */
        public final ConnectionType connection;

        /**
         * Initializes a new builder with the given {@link #connection}.
         *
         * @param connection connection item
         */
        Builder(ConnectionType connection) {
            this.connection = connection;
        }

        /**
         * Reads the connection that writeToParcel wrote with its class. Subclass constructors must
         * read their own fields after this call, in the same order their writeToParcel writes
         * them.
         */
        Builder(Parcel in) {
            this.connection = (ConnectionType) ParcelUtils.readRequiredParcelable(in);
        }

        /**
         * Returns the builder that is stored in the arguments of the item.
         *
         * @return builder for the item
         */
        protected abstract Derivative copy();

        /**
         * Creates the arguments for starting the item class of {@link #getUiClass()} with this builder.
         *
         * @param context context to find the class
         * @return prepared item arguments
         */
        @Override
        public final ActivityHost buildResult(Context context) {
            // The arguments target the UI class of this builder, and the builder is stored under
            // BUILDER_KEY, where onCreate2 reads it back.
            ActivityHost args = UiReflectedSubpageActivityItem.newBuilder(context, getUiClass());

            args.putParcelable(BUILDER_KEY, copy());
            return args;
        }

        /**
         * Returns the class of the UI element associated with the builder.
         *
         * @return UI class related to the builder
         */
        protected abstract Class<UiClass> getUiClass();

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The class is written with the value so the concrete connection type can be
            // recreated. Subclasses that override this must call it first, matching the read order
            // of the Parcel constructor.
            ParcelUtils.writeParcelableWithClass(out, this.connection);
        }

    }

    //region static fields
    private static final String TAG = ActivityDelegate.getActivityTag(ReflectedSubpageItem.class);
    /**
     * The key is the activity tag plus "b", so it shares no key with other arguments of this item.
     */
    private static final String BUILDER_KEY = TAG + "b";
    //endregion

    //region instance fields
    private BuilderType builder;
    //endregion

    //region Overrides
    @Override
    protected void onSaveState(Bundle2 args) {
        super.onSaveState(args);

        // The builder is assigned in onCreate2, so this expects onCreate2 to have run. The state
        // written here is read back into the connection in onCreate2.
        this.builder.connection.writeToBundle(args);
    }

    @Override
    protected final boolean requiresSession() {
        // A session is required only when the connection is an AlarmItem.
        return this.builder.connection instanceof AlarmItem;
    }
    //endregion

    //region operations
    /**
     * Retrieves the customized item builder.
     *
     * @return customized item builder
     */
    final BuilderType getBuilder() {

        return this.builder;
    }
    //endregion

    //region Overrides
    /**
     * Retrieves the builder from {@link #getActivityParams()}, restores the state of its connection if a saved state is
     * given and then calls {@link #onBuilderReady(ResourceActivity, Builder)}.
     *
     * @param savedInstanceState received state
     */
    @Override
    protected final void onCreate2(ResourceActivity savedInstanceState) {
        super.onCreate2(savedInstanceState);

        // The arguments must hold a builder under BUILDER_KEY, as buildResult puts it there,
        // because the lines below dereference it.
        BuilderType builder = getActivityParams().getParcelable(BUILDER_KEY);

        this.builder = builder;

        // Saved state is applied on top of the connection from the arguments, so after recreation
        // the restored values take precedence.
        if (null != savedInstanceState) {
            builder.connection.readFromBundle(savedInstanceState);
        }

        // Subclasses receive the builder only after its connection has been restored.
        onBuilderReady(savedInstanceState, builder);
    }
    //endregion

    /**
     * Called after the builder has been retrieved from the arguments.
     *
     * @param savedInstanceState optional restored state
     * @param builder            builder of the item
     */
    protected void onBuilderReady(ResourceActivity savedInstanceState, BuilderType builder) {

    }

}
