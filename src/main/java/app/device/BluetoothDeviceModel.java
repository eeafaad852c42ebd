/*
 * Holds one process-wide device model, built from an XML document, and exposes the Bluetooth
 * connection state of whatever panel the superclass currently provides. initialize creates the
 * singleton on its first call, and on every call rebinds contact and account before reloading.
 * reset drops the singleton along with the shared Bluetooth controller. Most queries go through
 * getBluetoothItem, which yields a ConnectionStatusView only when the panel is one, and they fall
 * back to fixed defaults otherwise. connectBluetooth creates and starts the shared controller once
 * and later only rebinds its listeners, while setConnectionType may start a scan on it.
 */
package app.device;

import android.content.Context;

import app.bluetooth.device.BleDeviceConnection;
import app.bluetooth.device.protocol.DeviceNotFoundListener;
import app.bluetooth.device.protocol.StatusListener;
import app.bluetooth.gatt.BluetoothController;
import app.bluetooth.gatt.discovery.DiscoveryListener;
import app.chart.model.ChoiceItem;
import app.chart.model.ConnectionStatusView;
import app.chart.model.DeviceTimeUtils;
import app.chart.model.WifiKeyGroup;
import app.chart.model.XmlNodeList;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.ObjectRegistry;
import app.data.model.ResourceContext;
import app.device.message.ConfigBase;
import app.device.model.ConnectionType;
import app.device.model.HeatingType;
import app.device.model.SystemStatus;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.ui.subpage2.BaseSubpage;
import app.units.RowVisitor;
import app.units.TextSink;
import app.water.setup.PanelBase;
import app.water.setup.ResultListener;
import app.water.setup.ViewHost;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class BluetoothDeviceModel extends ConfigBase<XmlNodeList, ChoiceItem> implements TextSink, ResultListener {

   /**
    * Shared by all callers and kept across initialize calls; it is set by the first
    * connectBluetooth that finds a host and is cleared only by reset.
    */
   private static BluetoothController sharedConnection;
   private static BluetoothDeviceModel instance;
   /**
    * Notified by deliver; while it is null, deliveries are ignored.
    */
   private RowVisitor changeListener = null;

   private final String describeStatus(Context context) {
      return describeItem(context, status);
   }

   /**
    * Prefixes non-empty status text with the status label inside a font tag coloured by the
    * status, so label and text become "<font color=C>Label</font> text"; empty text is passed to
    * normalize without a prefix.
    */
   private static final String describeItem(Context context, SystemStatus systemStatus) {
      String left = systemStatus.getText(context);
      
      return StringUtils.normalize(
         !StringUtils.isEmpty(left) 
         ? "<font color=" + systemStatus.getColor() + ">" + StringUtils.getText(context, StringIds.statusLabel) + "</font> " + left
         : left
      );
   }
   
   @Deprecated 
   private final ConnectionStatusView getBluetoothItem() {
      final PanelBase panel = getPanel();
      
      // Null whenever the panel is absent or of another type; every Bluetooth query below treats
      // that null as having no Bluetooth information.
      return panel instanceof ConnectionStatusView ? (ConnectionStatusView) panel : null;
   }
   
   @Deprecated
   private final ConnectionStatusView.Summary getBluetoothInfo() {
      final ConnectionStatusView item = getBluetoothItem();
      return item == null ? null : item.getSummary();
   }
   
   @Deprecated
   private final ConnectionStatusView.Summary.ConnectionState getBluetoothDevice() {
      ConnectionStatusView item = getBluetoothItem();
      // Adapter 0 is the one that receives the listeners added by applyPairing and removed by
      // removeState.
      return item == null ? null : item.getAdapter(0);
   }

   public static final void reset() {
      // Clears the controller, the superclass registry and the singleton, so the next initialize
      // builds a fresh model.
      sharedConnection = null;
      final ObjectRegistry reg = registry.get();
      if (reg != null) reg.clear();
      instance = null;
   }

   public static final BluetoothDeviceModel getInstance() {
      return instance;
   }

   public static final void initialize(Context context, Document doc, Contact origin, UserAccount account, WifiKeyGroup items) {
      boolean exists = instance != null;
   
      // Only the first call creates the instance, so getInstance keeps returning the same object
      // afterwards; contact and account are still overwritten on every call before load runs.
      if (!exists) {
         if (DebugLog.enabled) DebugLog.log(BluetoothDeviceModel.class, "createInstance");
         instance = new BluetoothDeviceModel(origin, account);
      }

      final BluetoothDeviceModel dev = instance;
      dev.contact = origin;
      dev.account = account;
      dev.load(context, doc, items);
   }
   
   private final String getDeviceInfo(Context context) {
      final PanelBase header = getPanel();
      
      // Yields a formatted date and time from the panel's config only when the panel is a
      // DeviceEntry; otherwise it returns null, which getDescription still joins with the status
      // line.
      return header instanceof DeviceTimeUtils.DeviceEntry ? DeviceTimeUtils.formatDateTime(context, 
            ((DeviceTimeUtils.DeviceEntry) header).getConfig().getDateValue(), true, true, contact)
      : null;
   }

   private BluetoothDeviceModel(Contact origin, UserAccount account) {
      super(origin, account);
   }

   public final ChoiceItem getOrCreateController() {
      // Created lazily once, with this model registered on it; later calls return the same object.
      if (controller == null) {
         (controller = new ChoiceItem(this, 1)).register(this);
      }
      return controller;
   }

   public final XmlNodeList getPrimaryItem() {
      return primaryItem;
   }

   public final Contact getSourceInfo() {
      return contact;
   }

   public final HeatingType getStatusType() {
      ConnectionStatusView.Summary item = getBluetoothInfo();
      return item == null ? HeatingType.rtUnknown : item.getFuelType();
   }

   public final boolean isTrusted() {
      PanelBase panel = getPanel();
      
      return panel instanceof ViewHost && ViewHost.ViewHostHelper.isAdapterPresent((ViewHost) panel);
   }

   public final boolean isPending() {
      ConnectionStatusView item = getBluetoothItem();
      return item == null ? false : item.isWifiConnected();
   }
   
   public final boolean isActive() {
      ConnectionStatusView item = this.getBluetoothItem();
      return item == null ? false : item.isBluetoothConnected();
   }

   public final boolean supportsType(ConnectionType connectionType) {
      ConnectionStatusView item = this.getBluetoothItem();
      // Without a status view, only the internet connection type counts as supported.
      return item != null ? item.isAvailable(connectionType) : connectionType == ConnectionType.dctInternet;
   }

   public final boolean hasBluetoothInfo() {
      return this.getBluetoothItem() != null;
   }

   public final boolean isOnline() {
      ConnectionStatusView item = getBluetoothItem();
      
      // With a status view, online means its current connection is Bluetooth; otherwise the
      // superclass status decides, and only unknown, offline and offline-forever count as offline.
      if (item != null) return item.getConnectionType() == ConnectionType.dctBluetooth;
      
      switch (status) {
         case osUnknown:
         case osOffline4Ever:
         case osOffline: return false;
         default: return true;
      }
   }

   public final void applyPairing(StatusListener listener) {
      ConnectionStatusView.Summary.ConnectionState state = this.getBluetoothDevice();
      if (state != null) {
         state.addListener(listener);
      }
   }

   public final void setConnectionType(ConnectionType connectionType) {
      ConnectionStatusView item = this.getBluetoothItem();

      if (item != null) {
         item.updateConnection(connectionType);

         // When the view reports the newly chosen Bluetooth type as unavailable, a scan starts on
         // the shared controller, but only if one exists and is not already discovering; without a
         // status view nothing is updated at all.
         if (!this.supportsType(connectionType) && connectionType == ConnectionType.dctBluetooth) {
            BluetoothController controller = sharedConnection;
            if (controller != null && !controller.isDiscovering()) controller.startScan();
         }
      }
   }

   public final void setChangeListener(RowVisitor listener) {
      changeListener = listener;
   }

   @Override
   public final void deliver(ViewHost instance) {
      // The host argument is ignored; the change listener is handed this model instead.
      if (changeListener != null) {
         changeListener.visit(this);
      }
   }
   
   @Override
   public final PanelBase getPanel() {
      return super.getPanel();
   }
   
   @Override
   protected final BluetoothDeviceModel getThis() {
      return this;
   }

   @Override
   protected final XmlNodeList parseItem(Node node) {
      return XmlNodeList.fromNode(node);
   }
   
   @Override
   protected final void load(Context context, Document doc, WifiKeyGroup items) {
      super.load(context, doc, items);
      
      final DeviceTimeUtils.DeviceGroup<?> metaItem = deviceGroup;
      
      // After the superclass load, this model registers itself as listener on the devices of the
      // loaded group, if there is one.
      if (metaItem != null) metaItem.addListenerToDevices(this);
   }

   @Override
   public final void onResult(Object value) {
      // Any result value triggers a full refresh; the value itself is not read.
      refresh();
   }

   public final void removeState(StatusListener listener) {
      ConnectionStatusView.Summary.ConnectionState state = getBluetoothDevice();
      if (state != null) {
         state.removeListener(listener);
      }
   }

   public final RowItem.RowBuilder createAdapter(ResourceContext context, UserAccount settings) {
      final DeviceTimeUtils.DeviceGroup<?> group = deviceGroup;
      return group == null ? null : group.buildDetailsInfo(context, settings);
   }

   public final void refreshBluetoothValues() {
      if (DebugLog.enabled) DebugLog.log(this, "getBluetoothAllValues()");
      ConnectionStatusView view = getBluetoothItem();
      // Status is requested from adapter 1, not from adapter 0 used for pairing listeners; without
      // a status view this does nothing.
      ConnectionStatusView.Summary.ConnectionState statusParser = view == null ? null : view.getAdapter(1);
   
      if (statusParser != null) {
         statusParser.requestStatus();
      }
   }
   
   public final String getBluetoothSummary(Context context) {
      ConnectionStatusView item = this.getBluetoothItem();
      // The shared controller is passed along as is and may still be null before connectBluetooth
      // has run.
      return item == null ? null : item.buildStatusText(context, sharedConnection);
   }

   public final ConnectionType getConnectionType() {
      ConnectionStatusView item = this.getBluetoothItem();
      return item == null ? ConnectionType.dctInternet : item.getConnectionType();
   }
   
   public final int getDeviceCategory() {
      final ViewHost host = getHost();
      // Category 0 requires a host with an adapter and a Bluetooth connection; every other case,
      // including a missing host, gives 1.
      if (host != null && ViewHost.ViewHostHelper.isAdapterPresent(host) && getConnectionType() == ConnectionType.dctBluetooth) {
         return 0;
      }
      return 1;
   }

   public final String getDescription(Context context) {
      // Date line and status line are joined by an HTML break; the date part is null for panels
      // that are not a DeviceEntry.
      return StringUtils.joinWith("<br/>", getDeviceInfo(context), this.describeStatus(context));
   }

   public final <E extends BaseSubpage & DeviceNotFoundListener & DiscoveryListener<BluetoothController>> void connectBluetooth(E listener) {
      ViewHost host = this.getHost();
      
      // Without a host, no controller is created and no listener is rebound.
      if (host != null) {
         BluetoothController controller = sharedConnection;
         if (controller == null) {
            controller = host.createModel(listener);
            // Stored even when createModel returns null, in which case the next call tries to
            // create a controller again.
            sharedConnection = controller;
            if (controller != null) {
               controller.setListener(listener);
               controller.start();
            }
         } else {
            // A controller that already exists is not restarted; only its listeners are switched
            // to the new page, including the not-found listener when it is a BLE connection.
            if (controller instanceof BleDeviceConnection) {
               ((BleDeviceConnection) controller).setNotFoundListener(listener);
            }
            
            controller.setListener(listener);
         }
      }
   }
}
