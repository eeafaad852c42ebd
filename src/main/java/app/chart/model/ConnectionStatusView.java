/*
 * Holds the status of one device that can be reached over Bluetooth or over the internet, and
 * turns that status into detail rows, selector values and status text. The view pairs a plain
 * summary with a Bluetooth ConnectionState, which is kept in the ObjectRegistry so views built on
 * the same registry share it. getAdapter, getSummary and isBluetoothConnected choose between the
 * two summaries from the inherited hasBluetooth and ready flags. ConnectionState edits cartridge
 * and water-hardness values and recomputes the cartridge volume after each change. Link changes go
 * from ConnectionState.onConnectionChanged to the owning view, which refreshes readiness and
 * delivers itself to the attached TextSink.
 */
package app.chart.model;

import android.annotation.SuppressLint;
import android.content.Context;

import app.bluetooth.device.BleDeviceConnection;
import app.bluetooth.device.DeviceTag;
import app.bluetooth.device.protocol.CommandType;
import app.bluetooth.device.protocol.DeviceNotFoundListener;
import app.bluetooth.device.protocol.ScanListener;
import app.bluetooth.device.protocol.StatusListener;
import app.bluetooth.gatt.BluetoothController;
import app.core.HexParser;
import app.core.StringUtils;
import app.format.ParamValue;
import app.data.model.ObjectRegistry;
import app.data.model.ResourceContext;
import app.data.model.ResourceContext.ContextProvider;
import app.device.config.DeviceConfig;
import app.device.config.PrinterStatusBase;
import app.device.model.ConnectionType;
import app.device.model.FlushType;
import app.device.model.HardnessUnit;
import app.device.model.HeatingType;
import app.device.model.WifiState;
import app.format.field.IntRangeField;
import app.format.field.StringField;
import app.format.field.ValueRange;
import app.widget.range.base.BaseRange;
import app.measure.ConvertedSpeed;
import app.menu.items.MenuItem2.MenuItemList;
import app.menu.items.RowItem.RowBuilder;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.ui.subpage.ConnectionSettingsPage;
import app.ui.subpage2.BaseSubpage;
import app.units.LengthUnit;
import app.units.TextSink;
import app.water.setup.ApplyAware;
import app.water.setup.Registrar;
import app.water.setup.ResultListener;
import app.water.setup.ViewHost;

import app.chart.model.DeviceTimeUtils.ScheduledDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a plain summary with a shared Bluetooth state, and picks one of them on each call from the
 * current link state, so callers should not cache the result of getSummary.
 */
public final class ConnectionStatusView extends PrinterStatusBase<ScheduledDevice, ConnectionStatusView.Summary.SimpleSummary, ConnectionStatusView.Summary.ConnectionState> implements ViewHost, ApplyAware {

  /**
   * Stays null until attach is called; onStatusChanged delivers nothing while it is null.
   */
  protected TextSink sink = null;

  ConnectionStatusView(final ScheduledDevice session, final ObjectRegistry settings) {
    // The Bluetooth state comes from the registry and is not created fresh, so every view built on
    // the same registry edits the same cartridge and hardness values.
    super(session, new Summary.SimpleSummary(), Summary.ConnectionState.obtain(settings));
    // Makes this view the target of link changes; a later view built on the same registry replaces
    // it as owner.
    bluetoothData.setOwner(this);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////

  public static abstract class Summary extends StatusParser implements Registrar {

    /**
     * Only one listener is held; each call to register replaces the previous one.
     */
    private ResultListener listener = null;

    @Override
    public final void register(final ResultListener listener) {
      this.listener = listener;
    }

    @Override
    public final void onResult(final Object data) {
      // Read into a local once so the null check and the call use the same reference.
      final ResultListener listener = this.listener;

      if (listener != null) {
        // Passes the summary itself, not the incoming data, so the listener reads the updated
        // fields from it.
        listener.onResult(this);
      }
    }

    public final HeatingType getFuelType() {
      return cartridgeType.getValue();
    }

    public final String formatUsage(final ContextProvider resources) {
      int val = volWarning.getValue();

      // A warning volume of zero or below is shown as the off text, not as a number.
      if (val <= 0) {
        return StringUtils.getString(resources.getContext(), StringIds.value_off);
      }

      final LengthUnit units = LengthUnit.of(resources);
      // The stored volume is converted to the display unit and formatted with no decimals,
      // followed by the unit label.
      return StringUtils.formatDecimal(units.toDisplay(val), 0, true) + " " + StringUtils.getString(resources.getContext(), units.getUnitRes());
    }

    public final int getUsageCount() {
      return waterHardnessIn.getValue();
    }

    public final boolean hasUsage() {
      // True only for a positive hardness-in value; zero and negative values count as unset.
      return waterHardnessIn.getValue() > 0;
    }

    public final HardnessUnit getMode() {
      return waterHardnessUnit.getValue();
    }

    protected final void populate(final ResourceContext resources, final RowBuilder r, final ConnectionStatusView view) {
      final LengthUnit units = LengthUnit.of(resources);
      final int unit = units.getUnitRes();

      // Rows follow a fixed order: the volumes header with four volume rows, then warning,
      // cartridge and hardness rows, then the device header and device rows, and the subclass rows
      // last.
      r.addResource(StringIds.header_volumes)
          .addCountWithIndex(resources, StringIds.label_volume_current, units.toDisplay(volCurrent.getValue()), unit)
          .addCountWithIndex(resources, StringIds.label_volume_total, units.toDisplay(totalVolume), unit)
          .addCountWithIndex(resources, StringIds.label_volume_cartridge, units.toDisplay(volCartridge.getValue()), unit)
          .addCountWithIndex(resources, StringIds.label_volume_cartridge_max, units.toDisplay(volCartridgeMax.getValue()), unit);

      {
        int val = volWarning.getValue();

        // Uses the same off rule as formatUsage, so the list and the summary text agree.
        if (val <= 0) {
          r.addTextRow(resources, StringIds.label_volume_warning, resources.getResourceString(StringIds.value_off));
        } else {
          r.addCountWithIndex(resources, StringIds.label_volume_warning, units.toDisplay(val), unit);
        }
      }

      final HeatingType type = cartridgeType.getValue();
      // The cartridge size comes from the liters of the selected reset type, converted to the
      // display unit.
      final String cartridge = StringUtils.formatNumber(units.toDisplay(cartridgeLiters.getValue().getLiters())) + " " + resources.getResourceString(units.getUnitRes());

      r.addTextRow(resources, StringIds.label_cartridge, StringUtils.join(" ", resources.getResourceString(type.getId()), cartridge));

      {
        final HardnessUnit mode = waterHardnessUnit.getValue();
        final int value = waterHardnessIn.getValue();
        // The unit text is looked up as a string resource from the id the hardness unit returns.
        final String values = StringUtils.formatNumber(value) + " " + resources.getResourceString(mode.getDecimals());

        r.addTextRow(resources, StringIds.label_water_hardness, values);
      }

      r.addResource(StringIds.header_device);

      final String version = this.version;

      // The firmware row is left out while no version is known.
      if (version != null) {
        r.addTextRow(resources, StringIds.label_firmware, resources.getResourceString(StringIds.product_name) + " V" + version);
      }

      r.addTextRow(resources, StringIds.label_device_name, view.data.getPrimaryText())
          .addTextRow(resources, StringIds.label_product, resources.getResourceString(StringIds.product_name));

      // Subclass rows are always added after the shared rows.
      populateExtra(resources, r, view);
    }

    protected abstract void populateExtra(final ResourceContext resources, RowBuilder r, final ConnectionStatusView view);

    //////////////////////////////////////////////////////////////////////////////////////////////

    public static final class ConnectionState extends BluetoothStatusParser {

      /**
       * Two (from, to, step) triples: 0 to 100 in steps of 10, and 200 to 10000 in steps of 100.
       * buildDefaultSeries and isEnough both read this table, so changing it changes both the
       * offered values and the stored values.
       */
      private static final int[]
          BUCKET_SIZES = new int[] {0, 100, 10, 200, 10000, 100};

      /**
       * Also used as the registry key under which the shared state is stored.
       */
      private static final int
          TITLE_RES_ID = ViewIds.connection_status;

      // Buckets are triples of (from, to, step); builds the selectable values and selects the one matching val.
      private static final ParamValue buildSeries(final ContextProvider resources, final int[] buckets, final int val, final boolean showAll) {
        final ParamValue result = new ParamValue();
        final LengthUnit units = LengthUnit.of(resources);
        final int unit = units.getUnitRes();
        // Null buckets give an empty result with index -1.
        final int size = (buckets == null ? 0 : buckets.length);

        int sum = 0;
        // Stays -1 when no bucket contains val; when buckets overlap, the last match wins.
        int selected = -1;

        for (int i = 0; i < size; i += 3) {
          int from = buckets[i];
          int to = buckets[i + 1];
          int step = buckets[i + 2];

          // A zero step would divide by zero in the index math below, so it is treated as 1.
          if (step == 0) {
            step = 1;
          }

          final int stepSize = (step < 0 ? -step : step);

          if (from <= to) {
            if (HexParser.inRange(val, from, to)) {
              // For val 30 in the first bucket, the index is (30 - 0) / 10 + 0 = 3. This also
              // holds with showAll, because the off entry takes the slot of value 0 and 10 starts
              // at index 1.
              selected = (val - from) / stepSize + sum;
            }
          } else if (HexParser.inRange(val, to, from)) {
            selected = (to - val) / stepSize + sum;
          }

          // The off entry is added only when showAll is set and the bucket starts at 0. The range
          // then starts one step later, so 0 is not listed twice.
          if ((showAll) && (from == 0)) {
            from += step;
            result.add(StringField.ofArray(StringUtils.getString(resources.getContext(), StringIds.value_off)));
            sum++;
          }

          final BaseRange range;

          // The selection index is still taken from raw values; only the listed range is built in
          // converted units.
          if (units.needsConversion()) {
            range = ConvertedSpeed.createBackward(units, from, to, step, true);
          } else {
            range = IntRangeField.createIntRangeFlag(from, to, step, true);
          }

          // Every range shows the current length unit as its suffix.
          range.getSuffix().setResId(unit);

          result.add(range);
          // The running count offsets later buckets. With val 300, the index is (300 - 200) / 100
          // plus every entry listed before the second bucket.
          sum += range.getCount();
        }

        result.setIndex(selected);
        return result;
      }

      private final ParamValue buildSeriesFor(final DeviceConfig.WaterSettings config, final int val) {
        // The config builds the selector in the current hardness unit, so a change of unit changes
        // the values offered.
        return config.computeRangeResult(waterHardnessUnit.getValue(), val);
      }

      // Volume the cartridge can treat for the given drop in water hardness.
      private static final double calculateVolume(final HeatingType type, final FlushType reset, final HardnessUnit mode, final int old, final int value) {
        final int diff = old - value;

        // A hardness drop of zero or less returns 0 before any lookup, so the division below never
        // gets a zero or negative divisor.
        if (diff <= 0) {
          return 0;
        }

        double result = 0;
        final HardnessUnit unit;

        // The base capacity is in whDh for rtHwe, rtHve and rtHvePlus and whE for rtEwc, and is
        // converted into mode before dividing by diff. Types that reach default, or a reset not listed for
        // the type, leave the base at 0.
        switch (type) {
          case rtHwe:
          case rtHve:
          case rtHvePlus: {
            unit = HardnessUnit.whDh;

            final double liters;

            switch (type) {
              case rtHve:
                liters = 1250;
                break;

              case rtHvePlus:
                liters = 928;
                break;

              // rtHwe lands here.
              default:
                liters = 3500;
                break;
            }

            // For rtHve with rstNormal6Liters the base is 6 * 1250 = 7500 before conversion and
            // division.
            switch (reset) {
              case rstNormal4Liters:
                result = 4 * liters;
                break;

              case rstNormal6Liters:
                result = 6 * liters;
                break;

              case rstNormal7Liters:
                result = 7 * liters;
                break;

              case rstNormal14Liters:
                result = 14 * liters;
                break;

              case rstNormal30Liters:
                result = 30 * liters;
                break;
            }

            break;
          }

          case rtEwc: {
            unit = HardnessUnit.whE;

            switch (reset) {
              case rstEwc5Liters:
                result = 13300;
                break;

              case rstEwc10Liters:
                result = 29900;
                break;

              case rstEwc14Liters:
                result = 45600;
                break;

              case rstEwc18Liters:
                result = 58600;
                break;

              case rstEwc20Liters:
                result = 65100;
                break;

              case rstEwc23Liters:
                result = 74900;
                break;

              case rstEwc30Liters:
                result = 97700;
                break;

              case rstEwc40Liters:
                result = 133000;
                break;

              case rstEwc50Liters:
                result = 166250;
                break;

              case rstEwc60Liters:
                result = 199500;
                break;

              case rstEwc70Liters:
                result = 232750;
                break;

              case rstEwc80Liters:
                result = 266000;
                break;

              case rstEwc120Liters:
                result = 399000;
                break;

              case rstEwc140Liters:
                // From 140 liters up, the base is the liters times 3325, for example 140 * 3325 =
                // 465500.
                result = 140 * 3325;
                break;

              case rstEwc180Liters:
                result = 180 * 3325;
                break;

              case rstEwc250Liters:
                result = 250 * 3325;
                break;

              case rstEwc400Liters:
                result = 400 * 3325;
                break;

              case rstEwc600Liters:
                result = 600 * 3325;
                break;
            }

            break;
          }

          default: {
            unit = HardnessUnit.whDh;
          }
        }

        // The base is converted from its own unit into the requested mode, then divided by the
        // hardness drop through HexParser.divide.
        result = unit.convert(result, mode);
        return HexParser.divide(result, diff);
      }

      /**
       * Works the other way from buildSeries: it turns a position across the buckets into the
       * value at that position, and returns 0 when the position lies past every bucket.
       */
      private static final int findIndex(final int[] buckets, int val) {
        final int size = (buckets == null ? 0 : buckets.length);
        boolean found = false;
        int result = 0;
        int i = 0;

        while ((!found) && (i < size)) {
          final IntRangeField range = IntRangeField.createIntRangeFlag(buckets[i], buckets[i + 1], buckets[i + 2], false);

          if (range.isInRange(val)) {
            result = range.valueAtPosition(val);
            found = true;
          } else {
            // Subtracting this bucket's count makes the position relative to the next bucket.
            val -= range.getCount();
            i += 3;
          }
        }

        return result;
      }

      private static final Summary.ConnectionState obtain(final ObjectRegistry settings) {
        // Anything under the key that is not a ConnectionState is overwritten by a new instance.
        final Object result = settings.get(TITLE_RES_ID);

        if (result instanceof Summary.ConnectionState) {
          return (Summary.ConnectionState) result;
        }

        return settings.put(TITLE_RES_ID, new Summary.ConnectionState());
      }

      /**
       * Set by onConnectionChanged, which notifies the owner, and by setConnected, which does not.
       */
      private boolean connected = false;

      private ConnectionState() {
        super();
      }

      /**
       * Sets up a freshly installed cartridge: the current volume goes to 0, and both the
       * remaining and the maximum cartridge volume get the capacity worked out for the new type
       * and reset.
       */
      private final boolean canUse(final HeatingType type, final FlushType reset) {
        int compare;
        boolean result = false;

        if (type.isAdvanced()) {
          // Advanced types ignore hardness-out; it is forced to 0 and the full hardness-in is used
          // as the drop.
          compare = 0;

          if (waterHardnessOut.setValue(0)) {
            result = true;
          }
        } else {
          compare = waterHardnessOut.getValue();
        }

        compare = (int) Math.round(calculateVolume(type, reset, waterHardnessUnit.getValue(), waterHardnessIn.getValue(), compare));

        // Each setter runs in its own if statement, so all of them run. Chaining them with ||
        // would skip later setters once one of them reports true.
        if (volCurrent.setValue(0)) {
          result = true;
        }

        if (volCartridge.setValue(compare)) {
          result = true;
        }

        if (volCartridgeMax.setValue(compare)) {
          result = true;
        }

        if (cartridgeType.setValue(type)) {
          result = true;
        }

        // The setter runs before the ternary picks its branch, so it runs even when result is
        // already true.
        return (cartridgeLiters.setValue(reset) ? true : result);
      }

      public final void addListener(final StatusListener listener) {
        if (listeners == null) {
          // The list is created on first use; adding a listener twice has no effect.
          listeners = new ArrayList<StatusListener>();
        }

        if (!listeners.contains(listener)) {
          listeners.add(listener);
        }
      }

      public final ParamValue buildFuelSeries(final ContextProvider resources, final HeatingType fuel) {
        return fuel.createResetSelector(resources, cartridgeLiters.getValue());
      }

      public final ParamValue buildDefaultSeries(final ContextProvider resources) {
        // The current warning value picks the selected entry, and the off entry is included.
        return buildSeries(resources, BUCKET_SIZES, volWarning.getValue(), true);
      }

      public final ParamValue buildUsageSeries(final DeviceConfig.WaterSettings config) {
        return buildSeriesFor(config, waterHardnessIn.getValue());
      }

      public final ParamValue buildModeSeries(final DeviceConfig.WaterSettings config) {
        return buildSeriesFor(config, waterHardnessOut.getValue());
      }

      public final ParamValue buildModeRange() {
        final ParamValue result = new ParamValue();
        int selected = 0;

        // The order whDh then whE matches canUseModeIndex, where 0 means whDh and 1 means whE.
        result.add(ValueRange.ofValues(new int[] {HardnessUnit.whDh.getDecimals(), HardnessUnit.whE.getDecimals()}));

        final HardnessUnit unit = waterHardnessUnit.getValue();

        // Any unit other than whE keeps index 0.
        switch (unit) {
          case whE:
            selected = 1;
        }

        result.setIndex(selected);
        return result;
      }

      public final int getLimit() {
        return waterHardnessOut.getValue();
      }

      public final String getNote() {
        return ssid;
      }

      public final WifiState getState() {
        return wlanStatus;
      }

      final boolean isConnected() {
        return connected;
      }

      public final boolean isMetered() {
        // True for cartridge types that are not advanced, which are the ones whose volume uses
        // hardness-out.
        return !cartridgeType.getValue().isAdvanced();
      }

      public final void removeListener(final StatusListener listener) {
        if (listeners != null) {
          listeners.remove(listener);
        }
      }

      /**
       * Returns true only when the flag actually changes; it neither notifies the owner nor
       * refreshes readiness.
       */
      final boolean setConnected(final boolean value) {
        boolean result = false;

        if (connected != value) {
          connected = value;
          result = true;
        }

        return result;
      }

      /**
       * Recomputes the cartridge capacity for new hardness values or a new unit, and keeps how
       * full the cartridge is.
       */
      private final boolean canFitQuota(final int oldUsage, int usage, final HardnessUnit mode) {
        final HeatingType type = cartridgeType.getValue();

        if (type.isAdvanced()) {
          // Advanced types always work with hardness-out 0, the same as in canUse.
          usage = 0;
        }

        double volume = calculateVolume(type, cartridgeLiters.getValue(), mode, oldUsage, usage);

        int maximum = volCartridgeMax.getValue();
        // Keeps the same share of the cartridge. With 500 left of a 1000 maximum and a new
        // capacity of 2000, 1000 is stored; a maximum of 0 stores 0. This must run before the
        // maximum is overwritten.
        int used = (int) Math.round(maximum > 0 ? ((double) volCartridge.getValue() / (double) maximum) * volume : 0);

        boolean result = false;

        // As in canUse, every setter runs, and any change makes the result true.
        if (volCartridge.setValue(used)) {
          result = true;
        }

        if (volCartridgeMax.setValue((int) Math.round(volume))) {
          result = true;
        }

        if (waterHardnessIn.setValue(oldUsage)) {
          result = true;
        }

        if (waterHardnessOut.setValue(usage)) {
          result = true;
        }

        return (waterHardnessUnit.setValue(mode) ? true : result);
      }

      public final boolean canAddFuel(final DeviceConfig.WaterSettings config, final int value) {
        // The config turns the picked value into an index, which is stored as hardness-in;
        // hardness-out and the unit stay the same.
        final int usage = config.getRangeIndex(value);
        return canFitQuota(usage, waterHardnessOut.getValue(), waterHardnessUnit.getValue());
      }

      public final boolean canAddMode(final DeviceConfig.WaterSettings config, final int value) {
        // Same as canAddFuel, but the index is stored as hardness-out.
        final int usage = config.getRangeIndex(value);
        return canFitQuota(waterHardnessIn.getValue(), usage, waterHardnessUnit.getValue());
      }

      public final boolean canUseFuel(final HeatingType type, final int value) {
        final FlushType reset = type.getResetType(value);
        return canUse(type, reset);
      }

      public final boolean canUseMode(final HardnessUnit mode) {
        // Only the unit changes; the stored hardness numbers are reused as they are in the new
        // unit.
        return canFitQuota(waterHardnessIn.getValue(), waterHardnessOut.getValue(), mode);
      }

      public final boolean canUseModeIndex(final int mode) {
        final HardnessUnit text;

        // 1 picks whE; every other index, including negative ones, falls back to whDh.
        switch (mode) {
          case 1:
            text = HardnessUnit.whE;
            break;

          default:
            text = HardnessUnit.whDh;
            break;
        }

        return canUseMode(text);
      }

      public final boolean isEnough(final int value) {
        // The picked position is turned back into a volume through the same table
        // buildDefaultSeries lists. A position past the table stores 0, which is shown as off.
        final int index = findIndex(BUCKET_SIZES, value);
        return volWarning.setValue(index);
      }

      public final void setCallback(final ScanListener callback) {
        // Only one scan callback is held; a new one replaces the old.
        statusCallback = callback;
      }

      //////////////////////////////////////////////////////////////////////////////////////////////

      private ConnectionStatusView owner = null;

      final void setOwner(final ConnectionStatusView owner) {
        // Called from the view constructor, so link changes reach the latest view built on this
        // state.
        this.owner = owner;
      }

      private List<StatusListener> listeners = null;
      private ScanListener statusCallback = null;

      @Override
      protected final void populateExtra(final ResourceContext resources, final RowBuilder r, final ConnectionStatusView unused) {
        // Any WLAN state other than wsConnected is shown as disconnected.
        final int value = ((wlanStatus == WifiState.wsConnected) ? StringIds.state_connected : StringIds.state_disconnected);

        r.addTextRow(resources, StringIds.label_wlan, resources.getResourceString(value));
      }

      @Override
      protected final void onCommand(final CommandType type) {
        // Read into a local so a null check and the loop see the same list.
        final List<StatusListener> listeners = this.listeners;

        if (listeners != null) {
          for (final StatusListener listener : listeners) {
            listener.onStatus(type);
          }
        }
      }

      @Override
      protected final void onWlanList(final List<DeviceTag> list) {
        final ScanListener callback = statusCallback;

        if (callback != null) {
          // The callback gets its own copy of the list, and an empty list when none arrived.
          callback.onDevicesFound((list == null ? new ArrayList<DeviceTag>() : new ArrayList<DeviceTag>(list)));
        }
      }

      @Override
      protected final void onConnectionChanged(final boolean connected) {
        final ConnectionStatusView owner;

        // The flag is set before the owner is notified, so onStatusChanged and the sink read the
        // new value.
        this.connected = connected;
        owner = this.owner;

        if (owner != null) {
          owner.onStatusChanged();
        }
      }
    }

    protected static final class SimpleSummary extends ConnectStatusParser {

      private SimpleSummary() {
        super();
      }

      @Override
      protected final void populateExtra(final ResourceContext resources, final RowBuilder r, final ConnectionStatusView r_status) {
        final ScheduledDevice session = r_status.data;

        // The row is labeled with the connection type code held in the session settings.
        r.addResourcePair(resources, StringIds.label_connection, session.getSettings().getConnectionType().getCode());
      }
    }
  }

  @Override
  public final <E extends BaseSubpage & DeviceNotFoundListener> BluetoothController createModel(final E owner) {
    // Index 0 returns the Bluetooth state whenever one exists, ready or not; without Bluetooth
    // there is no model.
    final Summary.ConnectionState state = getAdapter(0);

    // The owner supplies both the activity and the device-not-found callback, through its two
    // bounds.
    return (state == null ? null : BleDeviceConnection.create(owner.getActivity(), data.getPrimaryText(), state, owner));
  }

  @Override
  public final void apply(final Context context, final ScreenBase value, final boolean more) {
    // The more flag is ignored; the settings page is always opened for the given screen.
    ConnectionSettingsPage.launch(context, value);
  }

  @Override
  protected final void appendDetails(final ResourceContext resources, final RowBuilder r) {
    // The summary is chosen at call time, so the details follow the current link.
    getSummary().populate(resources, r, this);
  }

  @Override
  protected final boolean isAlwaysVisible() {
    // An active Bluetooth link keeps the view shown whatever the base class decides.
    if (isBluetoothConnected()) {
      return true;
    }

    return super.isAlwaysVisible();
  }

  @Override
  @SuppressLint("MissingSuperCall")
  public final boolean isEditable() {
    return false;
  }

  @Override
  @SuppressLint("MissingSuperCall")
  public final boolean canHandle(final ContextProvider resources, final ScreenBase value) {
    // Only views with an active Bluetooth link are handled.
    return isBluetoothConnected();
  }

  @Override
  protected final void onBeforeDetails(final ResourceContext resources, final RowBuilder r) {
    super.onBeforeDetails(resources, r);

    // The connection type row is added only when a Bluetooth state exists, even if it is not
    // ready.
    if (getAdapter(0) != null) {
      r.addTextRow(resources, getConnectionType().getCode(), null);
    }
  }

  @Override
  protected final void fillCardData(final ContextProvider resources, final MenuItemList menu, final boolean returnFalse) {
  }

  public final Summary getSummary() {
    // Rows come from the Bluetooth state only while the link is up; at all other times the plain
    // summary is used.
    return (isBluetoothConnected() ? bluetoothData : connectData);
  }

  // Index 1 yields the Bluetooth adapter only while it is ready; any other index yields it whenever present.
  @Override
  public final Summary.ConnectionState getAdapter(final int index) {
    Summary.ConnectionState result = null;

    // Without Bluetooth every index yields null.
    if (hasBluetooth) {
      if (index == 1) {
        result = (ready ? bluetoothData : null);
      } else {
        result = bluetoothData;
      }
    }

    return result;
  }

  public final String buildStatusText(final Context resources, final BluetoothController model) {
    // This flag means the Bluetooth state is ready, not that its link flag is set.
    boolean connected = isBluetoothReady();
    String description = null;

    // Devices without Bluetooth get no status text.
    if (!hasBluetooth) {
      return null;
    }

    {
      // The state is chosen in this order: connected when ready, otherwise connecting while a
      // non-null model is discovering, otherwise disconnected.
      final String text = StringUtils.getContextString(resources, StringIds.label_bluetooth) + ": " + StringUtils.getContextString(resources, (connected ? StringIds.state_connected : (model != null) && model.isDiscovering() ? StringIds.state_connecting : StringIds.state_disconnected));
      String note = null;

      // The WLAN line is added only when the adapter is ready and its link flag is set.
      if (connected && bluetoothData.isConnected()) {
        note = bluetoothData.getNote();

        // The network name is shown in parentheses only when it is not empty.
        if (!StringUtils.isEmpty(note)) {
          note = " (" + note + ")";
        } else {
          note = "";
        }

        description = StringUtils.getContextString(resources, StringIds.label_wlan) + ": " + StringUtils.getContextString(resources, (bluetoothData.getState() == WifiState.wsConnected ? StringIds.state_connected : StringIds.state_disconnected)) + note;
      }

      // The Bluetooth line and the WLAN line are joined with a CRLF.
      return StringUtils.join("\r\n", text, description);
    }
  }

  @Override
  public final void attach(final TextSink sink) {
    this.sink = sink;
  }

  public final ConnectionType getConnectionType() {
    // Any state without an active Bluetooth link is reported as internet.
    return (isBluetoothConnected() ? ConnectionType.dctBluetooth : ConnectionType.dctInternet);
  }

  public final boolean isBluetoothConnected() {
    final Summary.ConnectionState data = getAdapter(1);
    // Needs hasBluetooth, ready and the link flag all set.
    return (data != null) && (data.isConnected());
  }

  public final boolean isWifiConnected() {
    // Reads the WLAN state only after checking readiness, since the state is otherwise ignored.
    return isBluetoothReady() && (bluetoothData.getState() == WifiState.wsConnected);
  }

  public final boolean isBluetoothReady() {
    return (getAdapter(1) != null);
  }

  public final boolean isAvailable(final ConnectionType type) {
    // Only Bluetooth needs readiness; every other type is always available.
    return ((type != ConnectionType.dctBluetooth) || isBluetoothReady());
  }

  public final void updateConnection(final ConnectionType type) {
    final Summary.ConnectionState state = getAdapter(1);

    if (state != null) {
      // Changes only the flag, through setConnected, so no sink delivery follows this call.
      state.setConnected(type == ConnectionType.dctBluetooth);
    }
  }

  final void onStatusChanged() {
    // Readiness is refreshed before delivery, so the sink reads up-to-date values from getAdapter
    // and the checks built on it.
    updateReady();

    if (sink != null) {
      sink.deliver(this);
    }
  }
}
