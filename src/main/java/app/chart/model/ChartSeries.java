/*
 * A device list item that, when selections are requested, writes common report fields and an
 * optional hardness gauge into a menu list. ChartSeriesState is the parcelable state: its
 * createItem wraps it in a ChartSeries, and that constructor builds a SeriesHighlighter only when
 * the state carries hardware info. populateCards reads the device, API version and API name back
 * from that state. It then asks the highlighter to show either the inherited hardness level or the
 * hardware's own, chosen by isFlagged.
 */
package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ChartSeries extends DeviceTimeUtils.DeviceItemBase {

    private final SeriesHighlighter highlighter;
    /**
     * Null until isFlagged first runs; after that it holds the computed result.
     */
    private Boolean cachedFlag = null;

    private ChartSeries(app.contact.sync.model.Contact contact, app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind options,
                        ChartSeriesState state) {
        super(contact, options, state);
        app.device.config.ProductDevice.HardwareInfo hardwareInfo = state.hardwareInfo;
        // Without hardware info no gauge is written in populateCards.
        this.highlighter = hardwareInfo != null ? new SeriesHighlighter(hardwareInfo) : null;
    }

    @Override
    protected final void populateCards(app.data.model.ResourceContext.ContextProvider provider, app.menu.items.MenuItem2.MenuItemList items, boolean selections) {
        // With selections false, nothing is added to the list.
        if (selections) {
            ChartSeriesState card = getBuilder();
            app.device.model.ValveState device = card.device;
            Integer step = card.apiVersion;
            // A null API version passes a null duration text instead of a formatted one.
            AbstractReportScreen.putCommonFields(provider, items, device,
                    step == null ? null : ReportPhaseState.formatDurationFor(provider, step.intValue()), card.apiName);
            SeriesHighlighter highlighter = this.highlighter;
            if (highlighter != null) highlighter.highlight(provider, items, isFlagged());

        }
    }

    @Override
    protected final ChartSeriesState getBuilder() {
        // Narrows the inherited state to ChartSeriesState, the type that createItem hands to the
        // constructor.
        return (ChartSeriesState) super.getBuilder();
    }

    /**
     * Computed on the first call and cached, so later changes to the device chain are not
     * seen by this instance.
     */
    final boolean isFlagged() {
        if (cachedFlag == null)
            cachedFlag = app.device.config.IntPair.containsPair(getCachedDevices(), 25, 7);
        return this.cachedFlag;
    }

    public static final class ChartSeriesState extends app.device.config.ProductDevice {

        /**
         * Rebuilds states from a Parcel through the private parcel constructor.
         */
        public static final Parcelable.Creator<ChartSeriesState> CREATOR = new Parcelable.Creator<ChartSeriesState>() {
            @Override
            public final ChartSeriesState createFromParcel(Parcel parcel) {
                return new ChartSeriesState(parcel);
            }

            @Override
            public final ChartSeriesState[] newArray(int size) {
                return new ChartSeriesState[size];
            }
        };

        ChartSeriesState(int id, int type, boolean enabled) {
            super(id, type, enabled);
        }

        private ChartSeriesState(Parcel parcel) {
            super(parcel);
        }

        @Override
        protected final DeviceTimeUtils.DeviceItemBase createItem(app.contact.sync.model.Contact contact, app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind options) {
            // Each call builds a new item bound to this same state object.
            return new ChartSeries(contact, options, this);
        }
    }

    /**
     * Holds the hardware info captured at construction and writes one gauge per highlight call.
     */
    private static final class SeriesHighlighter {

        private final app.device.config.ProductDevice.HardwareInfo hardwareInfo;

        SeriesHighlighter(app.device.config.ProductDevice.HardwareInfo hardwareInfo) {
            this.hardwareInfo = hardwareInfo;
        }


        final void highlight(app.data.model.ResourceContext.ContextProvider provider, app.menu.items.MenuItem2.MenuItemList items, boolean inherited) {
            // A flagged series shows the inherited hardness level instead of the hardware's own.
            AbstractReportScreen.GaugeState.writeGauge(provider, items, inherited ? app.device.model.HardnessLevel.whcInherited : this.hardwareInfo.wirelessInfo);
        }
    }
}
