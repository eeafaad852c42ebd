/*
 * Shows the connection state of the device held by the shared BluetoothDeviceModel and lets the
 * user switch between Bluetooth and internet, start Wi-Fi setup, open a Bluetooth search and
 * choose a fuel type through wheel dialogs. setupContent binds the views, sets this page as the
 * model's change listener and starts a DurationThread with a 10000 ms duration that reports back
 * through accept2 to refresh Bluetooth values. Device callbacks (onStatus, onDiscoveryUpdated,
 * onDeviceNotFound, visit) post their view work through ViewUtils.runOnUiThread. Launched dialogs
 * return through onActivityResult by request code, and the autoUpdate flag decides whether the
 * next onResume2 runs update. Polling is stopped on pause, interrupt, visibility change and
 * release, and restarted on resume.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bluetooth.device.protocol.CommandType;
import app.bluetooth.device.protocol.DeviceNotFoundListener;
import app.bluetooth.device.protocol.StatusListener;
import app.bluetooth.gatt.BluetoothController;
import app.bluetooth.gatt.discovery.DiscoveryListener;
import app.chart.model.AlarmItem;
import app.chart.model.ConnectionStatusView;
import app.chart.model.ConnectionStatusView.Summary;
import app.chart.model.ConnectionStatusView.Summary.ConnectionState;
import app.config.AppConfig;
import app.contact.sync.ReportRequests;
import app.connect.ui.ResultActivity;
import app.core.DurationThread;
import app.core.HexParser;
import app.core.wheel.WheelResult;
import app.data.model.BundleAccessor;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.model.ResourceInt;
import app.device.BluetoothDeviceModel;
import app.device.ConnectionInfo;
import app.device.model.ConnectionType;
import app.device.model.HeatingType;
import app.devices.pipes.list.PipeTreeAdapter;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import d.a.c.a.j.callbacks.ViewKeys;
import app.ui.subpage2.BaseSubpage;
import app.units.RowVisitor;
import app.water.setup.ApplyAware;
import app.water.setup.PanelBase;
import app.water.setup.ViewHost;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsButtonExtended;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.ThreadConsumer;

import java.util.List;

public final class ConnectionSubpage extends BaseSubpage implements View.OnClickListener, CsActionListSimple.ActionListener,
                         RowVisitor, DeviceNotFoundListener, StatusListener,
                                                                   DiscoveryListener<BluetoothController>, ThreadConsumer {

    /**
     * Source of the title, subtitle, image stream, options and request parameters used by this
     * page, and passed on to the pages it launches.
     */
    private final AlarmItem state;
    /**
     * Key handed to ResultDetailSubpage.launch when the Wi-Fi button is clicked.
     */
    private static final ResourceInt pageKey = ViewKeys.firstKey;
    /**
     * Argument key that records that the connection hint was already launched, so it is launched
     * once per argument bundle.
     */
    private static final int hintShownId = ViewIds.R3;

    private CsButtonExtended		wifiButton		= null;
    private View					wifiRow			= null;
    private CsActionListSimple			actionList		= null;
    private View					bluetoothRow	= null;
    private CsButtonExtended		bluetoothButton	= null;
    private CsTextView				statusText		= null;
    private View					bluetoothIndicator;
    /**
     * Cleared by every handled activity result except accepted ones from 3608, 3603 and an
     * accepted fuel in 3601, so returning from a dialog normally skips update in onResume2.
     */
    private boolean					autoUpdate		= true; // update when reactivating active subpage
    /**
     * Polling thread, guarded by this object's monitor; null while not polling, and compared by
     * identity in accept2.
     */
    private DurationThread            updateThread    = null;

    public ConnectionSubpage(UiSubpageActivity activity, AlarmItem state) {

        super(activity, true);
        this.state = state;
    }

    /**
     * Returned runnable touches views, so callers post it through ViewUtils.runOnUiThread; it
     * re-syncs the action list with the model's device category and refreshes the header
     * synchronously.
     */
    private final Runnable createSelectionRunnable(final BluetoothDeviceModel device) {
        return new Runnable() {

            @Override
            public final void run() {
                actionList.setSelected(device.getDeviceCategory());
                refreshViews(true);
            }
        };
    }

    /**
     * Enables the button only when a ConnectionStatusView summary exists and reports usage; with
     * no panel or summary the button is disabled.
     */
    private final void updateBluetoothButton() {
        if (bluetoothButton!=null) {
            Summary        summary = getCurrentSelection();
            boolean        enabled = (summary!=null) && summary.hasUsage();
            
            ViewUtils.setEnabled(bluetoothButton, enabled);
        }
    }
    
    /**
     * Wraps the button update in a UI-thread post so onStatus can call it from whichever thread
     * delivers the status.
     */
    private final void scheduleBluetoothButtonUpdate() {
        ViewUtils.runOnUiThread(getActivity(), new Runnable() {
        
            @Override
            public final void run() {
                updateBluetoothButton();
            }
        });
    }
    
    /**
     * Hands this page to the model's connectBluetooth; does nothing while no model instance
     * exists.
     */
    private final void registerListener() {

        BluetoothDeviceModel        manager = getManager();

        if (manager!=null) {
            manager.connectBluetooth(this);
        }
    }
    
    private final void startUpdating() {
        startBluetoothUpdateThread();
    }
    
    /**
     * Asks about WLAN at most once per argument bundle: the flag is stored even when the dialog is
     * skipped because the model is missing, inactive or pending. A positive answer arrives as
     * request 3602.
     */
    private final void showWlanDialog() {
        
        BundleAccessor        data = getArguments();
        
        if (!data.getBoolean("wlanChecked", false)) {

            BluetoothDeviceModel    manager = getManager();
            
            if ((manager!=null) && manager.isActive() && !manager.isPending()) {
                MessageDialog    builder = new MessageDialog();
                
                builder.setTitle(StringIds.h0);
                builder.setPositiveButton(StringIds.g0);
                builder.setNegativeButton(StringIds.Tb);
                builder.setMessage(StringIds.xc);
                builder.show(getActivity(), 3602, DialogResult.EMPTY);
            }
            data.putBoolean("wlanChecked", true);
        }
    }
    
    /**
     * Panel of the shared model, or null when there is no model instance.
     */
    private final PanelBase getConnection() {

        BluetoothDeviceModel        instance = BluetoothDeviceModel.getInstance();

        return (instance==null) ? null : instance.getPanel();
    }
    
    private final BluetoothDeviceModel getManager() {
        return BluetoothDeviceModel.getInstance();
    }
    
    /**
     * Narrows the current summary to a ConnectionState; any other summary type yields null.
     */
    @Deprecated
    private final ConnectionState getSelectionFeature() {
        Summary        summary = getCurrentSelection();
        
        return ((summary!=null) && (summary instanceof ConnectionState)) ? (ConnectionState)summary : null;
    }

    @Deprecated
    private final ConnectionStatusView getBluetoothFeature() {

        PanelBase        connection = getConnection();
        
        return (connection instanceof ConnectionStatusView) ? ClassNames.cast(connection) : null;
    }
    
    @Deprecated
    private final Summary getCurrentSelection() {
        ConnectionStatusView        feature = getBluetoothFeature();
        
        return (feature==null) ? null : feature.getSummary();
    }
    
    /**
     * Opens the fuel wheel built from the selection for the given default type, with that type's
     * label as subtitle; the choice returns as request 3601. Nothing opens when the summary is not
     * a ConnectionState.
     */
    private final void showSelectionWheel(HeatingType defaultType) {

		ConnectionState		selection = getSelectionFeature();

        if (selection!=null) {
			WheelResult	args = new WheelResult();

            args.setParam(selection.buildFuelSeries(this, defaultType));
            args.setTitle(StringIds.C);
            args.setSubtitle(""+defaultType.getLabelFrom(this));
            CsWheelViewActivity2.startForResult(getActivity(), 3601, args);
        }
    }
    
    /**
     * Synchronized with the stop method and onDeviceNotFound so that only one thread is created; a
     * running thread is kept, and when the model is missing or does not support Bluetooth any
     * running thread is stopped.
     */
    private final synchronized void startBluetoothUpdateThread() {

        BluetoothDeviceModel manager = getManager();

        if ((manager!=null) && manager.supportsType(ConnectionType.dctBluetooth)) {
            
            if (updateThread==null) {
                
                if (DebugLog.enabled) {
                    DebugLog.log(this, "startBluetoothUpdateThread()");
                }
                updateThread = new DurationThread(10000L, 0L, this);
                updateThread.start();
            }
        } else {
            stopBluetoothUpdateThread();
        }
    }
    
    /**
     * Interrupts and forgets the thread; because accept2 checks identity against updateThread, a
     * late callback from the stopped thread is ignored.
     */
    private final synchronized void stopBluetoothUpdateThread() {
        
        if (updateThread!=null) {
            
            if (DebugLog.enabled) {
                DebugLog.log(this, "stopBluetoothUpdateThread");
            }
            updateThread.interrupt();
            updateThread    = null;
        }
    }
    
    private final void stopUpdateThread() {
        stopBluetoothUpdateThread();
    }
    
    /**
     * With an active Bluetooth connection the model re-reads its Bluetooth values and all views
     * refresh on the calling thread; otherwise, including when no model exists, the inherited
     * selectItem is called with StringIds.r1.
     */
    private final void update() {

        if (DebugLog.enabled) {
            DebugLog.log(this, "update");
        }
        BluetoothDeviceModel     manager = BluetoothDeviceModel.getInstance();
        
        if ((manager!=null) && (manager.getConnectionType()==ConnectionType.dctBluetooth)) {
            manager.refreshBluetoothValues();
            refreshViews(true);
        } else {
            selectItem(StringIds.r1);
        }
	}
    
    /**
     * statusText stays null until setupContent finds it; a missing model sets a null value.
     */
    private final void refreshStatusText() {
        
        if (statusText!=null) {
            BluetoothDeviceModel        instance = getManager();
            
            statusText.setValue((instance==null) ? null : instance.getBluetoothSummary(getContext()));
        }
    }
    
    private final void refreshStatusOnUi() {
        ViewUtils.runOnUiThread(getActivity(), new Runnable() {
            
            @Override
            public final void run() {
                refreshStatusText();
            }
        });
    }
    
		/**
		 * sync true means the caller is already on the UI thread and the header is refreshed
		 * directly; false posts only the header refresh, while the status text and buttons below
		 * are still updated on the calling thread.
		 */
		private final void refreshViews(boolean sync) {
            
        boolean     online, bluetoothActive;
        
        refreshStatusText();
        
        BluetoothDeviceModel        instance = getManager();
        
        if (sync) {
            getActivity().refreshHeader();
        } else {
            ViewUtils.runOnUiThread(getActivity(), new Runnable() {
                
                @Override
                public final void run() {
                    getActivity().refreshHeader();
                }
            });
        }
        // Both Wi-Fi and Bluetooth controls are enabled only while a model exists and reports
        // online.
        online             = (instance!=null && instance.isOnline());
        ViewUtils.setEnabledState(online, bluetoothButton);
        ViewUtils.setEnabled(wifiRow, online);
        bluetoothActive    = (instance!=null) && (instance.getConnectionType()==ConnectionType.dctBluetooth);

        int            resId;
        
        // The left icon and the Bluetooth indicator and button appear only for the Bluetooth
        // connection type; 0 is passed as the icon id otherwise.
        resId = bluetoothActive ? DrawableIds.n : 0;

        if (wifiButton!=null) {
            wifiButton.setImageLeftResource(resId);
        }
        if (bluetoothButton!=null) {
            bluetoothButton.setImageLeftResource(resId);
        }
        ViewUtils.setVisibleOrGone(bluetoothIndicator, bluetoothActive);
        ViewUtils.setVisibleOrGone(bluetoothButton, bluetoothActive);
    }

    /**
     * Runs update only when the last activity result allowed it, then re-registers and restarts
     * polling that onPause2 stopped.
     */
    @Override
    public final void onResume2() {

        super.onResume2();
        if (autoUpdate) {
            update();
        }
        registerListener();
        startUpdating();
    }
    
    /**
     * Removes this page from the model's state and stops polling whatever the value of visible.
     */
    @Override
    public final void onUserVisibilityChanged(boolean visible) {

        BluetoothDeviceModel        instance = BluetoothDeviceModel.getInstance();

        if (instance!=null) {
            instance.removeState(this);
        }
        stopUpdateThread();
        super.onUserVisibilityChanged(visible);
    }
    
    @Override
    public final int getOverrideTitleId() {
        return AppConfig.connectSectionForHolder(this).getSubpageId();
    }
    
    /**
     * Stops polling and detaches the change listener set in setupContent before resetting the
     * shared model.
     */
    @Override
    public final void release() {

        super.release();
        stopUpdateThread();

        BluetoothDeviceModel    manager = getManager();

        if (manager!=null) {
            manager.setChangeListener(null);
        }
        BluetoothDeviceModel.reset();
    }

    @Override
    protected final int getTitleResId() {
        return 0;
	}

    /**
     * The title shows only when the base class allows it, a model exists and the connection type
     * is not Bluetooth.
     */
    @Override
    public final boolean hasTitle() {
        
        boolean                hasTitle = super.hasTitle();
        BluetoothDeviceModel    model    = BluetoothDeviceModel.getInstance();
        
        return hasTitle && (model!=null) && (model.getConnectionType()!=ConnectionType.dctBluetooth);
    }
    
    @Override
    protected final boolean requiresLogin() {
        return true;
    }

    /**
     * Passes the state's parameters, options and the current model to the calculation request.
     */
    @Override
    protected final void loadContent() {

        AppConfig.connectSectionForHolder(this);
        ReportRequests.requestCalculation(getThreadSafeContext(), this, state.getState(), state.getConfig2(), state.getOptions(), getManager());
    }

    /**
     * Runs update as a side effect each time the header visibility is queried; the header is
     * always visible.
     */
    @Override
    public final boolean isHeaderVisible() {
        update();
        return true;
    }

    /**
     * Binds views only when checkServerReady passes. refreshViews(false) runs before the Wi-Fi row
     * visibility is set, so read-only mode or a panel that is not ApplyAware still hides the row
     * afterwards. Listener registration, pairing and polling start last, after all views exist.
     */
    @Override
    protected final void setupContent() {

        if (checkServerReady()) {
            Context        context    = getContext();
            TextView    textView    = (TextView)findViewInContent(ViewIds.U9);

            CsTextView        description = (CsTextView)findViewInContent(ViewIds.S9);
            CsTextView        irritation    = (CsTextView)findViewInContent(ViewIds.T9);
            ImageView        icon        = (ImageView)findViewInContent(ViewIds.Y4);
            wifiButton                = (CsButtonExtended)findViewInContent(ViewIds.j0);
            wifiRow                    = findViewInContent(ViewIds.h5);

            ViewUtils.setRotation((TextView)findViewInContent(ViewIds.R9), 270.0F);
            bluetoothIndicator        = findViewInContent(ViewIds.X4);
            statusText                = (CsTextView)findViewInContent(ViewIds.b8);

            BluetoothDeviceModel    instance = getManager();

            if (instance!=null) {
                instance.setChangeListener(this);
            }
            // Status text is shown only for a model that reports itself trusted.
            ViewUtils.setVisibilityState(statusText, instance!=null && instance.isTrusted());
            ViewUtils.setVisibilityState((LinearLayout)findViewInContent(ViewIds.A5), instance==null ? false : instance.hasBluetoothInfo());

            bluetoothButton            = (CsButtonExtended)findViewInContent(ViewIds.d2);
            bluetoothRow            = findViewInContent(ViewIds.e2);

            PanelBase        connection = getConnection();
            
            PipeTreeAdapter.loadImage(icon, (connection==null) ? null : state.openStream(context, connection));
            ViewUtils.setTextSafe(textView, state.getTitle(context));
            description.setValue(state.getSubtitle(context));
            irritation.setHtml((instance==null) ? null : instance.getDescription(context));
            ViewUtils.setClickListeners(this, wifiRow,  wifiButton, bluetoothButton, bluetoothRow);

            boolean                readonly    = state.getOptions().checkRequest(this);
            
            refreshViews(false);
            
            ViewUtils.setVisibilityState(wifiRow, connection instanceof ApplyAware && !readonly);
            
            
            ConnectionInfo        infoView    = (connection==null) ? null : connection.createView(context);
            
            // The hint activity, request 3608, is launched only when the panel supplies a
            // ConnectionInfo view and the argument flag is unset.
            if (infoView!=null) {
                BundleAccessor    input        = getArguments();
                
                // show the connection hint only once
                if (!input.getBoolean(hintShownId)) {
                    input.putBoolean(hintShownId, true);
                    ResultActivity.launchResult(getActivity(), 3608, infoView, state.getOptions());
                }
            }
            actionList    = (CsActionListSimple)findViewInContent(ViewIds.a);
            
            if (actionList!=null) {
                actionList.setActionListener(this);

                // The connection-type list shows only when a model exists and the panel is a
                // ViewHost with an adapter, the same test onSelectionChanged applies before
                // changing the type.
                boolean    visible = (instance!=null) && (connection instanceof ViewHost) && ViewHost.ViewHostHelper.isAdapterPresent((ViewHost)connection);
                
                if (visible) {
                    actionList.setSelected(instance.getDeviceCategory());
                }
                ViewUtils.setVisibilityState(actionList, visible);
            }
            registerListener();
            
            if (instance!=null) {
                instance.applyPairing(this);
            }
            startUpdating();
        }
    }
    
    @Override
    protected void showErrorMessage() {
        update();
    }

    /**
     * Water hardness updates the Bluetooth button; WLAN status and SSID update the status text,
     * and only WLAN status may raise the WLAN dialog. All other command types are ignored.
     */
    @Override
    public final void onStatus(CommandType type) {
        
        switch (type) {
            case getWaterHardnessIn:
                scheduleBluetoothButtonUpdate();
                break;
                
            case getWlanStatus:
            case getWlanSsid:
                refreshStatusOnUi();
                if (type==CommandType.getWlanStatus) {
                    showWlanDialog();
                }
                break;
        
            default:
                break;
        }
    }

    @Override
    protected final int getLayoutResId() {
        return LayoutIds.v;
    }

    @Override
    public final void interrupt() {
        stopUpdateThread();
        super.interrupt();
    }

    /**
     * Reacts only to a finished selection on this page's list with an index accepted by
     * HexParser.isInRange(index, 0, 1): index 0 sets Bluetooth, any other accepted index sets
     * internet, then views refresh.
     */
    @Override
    public final void onSelectionChanged(CsActionListSimple actionList, int index, boolean selected, boolean finished) {
        
        if (selected && (actionList==this.actionList) && finished && HexParser.isInRange(index, 0, 1)) {
			PanelBase		panel = getConnection();
            BluetoothDeviceModel        instance = getManager();
            
            if ((instance!=null) && (panel instanceof ViewHost) && ViewHost.ViewHostHelper.isAdapterPresent((ViewHost)panel)) {
                instance.setConnectionType((index==0) ? ConnectionType.dctBluetooth : ConnectionType.dctInternet);
                refreshViews(true);
            }
        }
    }
    
    /**
     * The Bluetooth button first asks for a reagent type when more than one is configured (request
     * 3604, preselected with the model's status type); with exactly one it opens the fuel wheel
     * with it, and with none it uses rtUnknown.
     */
    @Override
    public final void onClick(View v) {
        
        if (v==wifiButton)        {
            ResultDetailSubpage.launch(getActivity(), pageKey, state);
        } else if (v==wifiRow) {
			PanelBase			panel = getConnection();

            if (panel instanceof ApplyAware) {
                ApplyAware        pipe = (ApplyAware)panel;
                
                // Only an ApplyAware panel reacts to a Wi-Fi row click; it receives the page state
                // with false as its flag.
                pipe.apply(getContext(), state, false);
            }
        } else if (v==bluetoothRow) {
            SearchSubpageLauncher.start(getContext());
        } else if (v==bluetoothButton) {
			List<HeatingType> available = AppConfig.connectSectionForHolder(this).getWiFlow().getReagentTypes();
			BluetoothDeviceModel		instance = getManager();
            
			if ((available.size()>1) && (instance!=null)) {
				WheelResult		args = new WheelResult();
				
				args.setTitle(StringIds.C);
				args.setParam(HeatingType.createSelector(available, instance.getStatusType()));
                CsWheelViewActivity2.startForResult(getActivity(), 3604, args);
			} else {
				HeatingType	type = (available.size()>0) ? available.get(0) : HeatingType.rtUnknown;
				
				showSelectionWheel(type);
			}
        }
    }
        
    // update UI if active connection type is affected
    @Override
    public final void onDeviceNotFound(BluetoothController connection) {

        // Re-syncs the list selection on the UI thread, then stops polling inline under the same
        // monitor the start and stop methods use.
        BluetoothDeviceModel        instance = getManager();
        
        if (instance!=null) {
            ViewUtils.runOnUiThread(getActivity(), createSelectionRunnable(instance));
        }
        synchronized (this) {
            if (updateThread!=null) {
                updateThread.interrupt();
                updateThread    = null;
            }
        }
	}

    @Override
    public final void onDiscoveryStarted(BluetoothController gattController) {
    }
    
    @Override
    public final void onDiscoveryUpdated(BluetoothController gattController) {
        // Discovery progress only changes the status text, posted to the UI thread.
        refreshStatusOnUi();
    }

	@Override
	public final void visit(BluetoothDeviceModel instance) {

        // Re-syncs the list for the given model on the UI thread and makes sure polling runs.
        ViewUtils.runOnUiThread(getActivity(), createSelectionRunnable(instance));
        startUpdating();
    }

	@Override
	public final void accept2(Thread tread) {

		if (DebugLog.enabled) {
			DebugLog.log(this, "onCsDurationEnds()");
		}
		// Callbacks from any thread other than the current updateThread, such as one already
		// stopped, are ignored.
		if ((tread!=null) && (tread==updateThread)) {
            BluetoothDeviceModel        manager = getManager();

            if (manager!=null) {
                manager.refreshBluetoothValues();
            }
		}
	}

    @Override
    public final void onActivityResult(int requestCode, int result, Intent data) {

        switch (requestCode) {
          // Hint result: cancelling finishes the activity, while OK keeps auto update on for the
          // next resume.
          case 3608:
            autoUpdate    = (result==Activity.RESULT_OK); // ok -> update

            if ((!autoUpdate)) {
                finishActivity();
            } else {
				PanelBase		connection = getConnection();
                
                if (connection!=null) {
                    connection.isReadOnly();
                }
            }
            break;

          // A non-OK result falls back to the internet connection type and re-selects the list to
          // match.
          case 3609:
            autoUpdate    = false;
            if (result!=Activity.RESULT_OK) {
                BluetoothDeviceModel    manager = getManager();

                if (manager!=null) {
                    manager.setConnectionType(ConnectionType.dctInternet);
                    actionList.setSelected(manager.getDeviceCategory());
                }
            }
            break;
        
          // A positive WLAN dialog answer opens the SSID list, whose result comes back as 3603.
          case 3602:
            autoUpdate    = false;
            if (result==Activity.RESULT_OK) {
                WlanSsidListPage.start(getActivity(), 3603, state);
            }
            break;

          case 3603:
            autoUpdate = (result==Activity.RESULT_OK);
            break;
            
          // The chosen wheel index is mapped to a configured reagent type, which then becomes the
          // default of the fuel wheel (3601).
          case 3604:
            autoUpdate    = false;
            if (result==Activity.RESULT_OK) {
                WheelResult    selection = CsWheelViewActivity2.getResult(getContext(), data);
                
                if (selection!=null) {
					HeatingType	type = AppConfig.connectSectionForHolder(this).getWiFlow().getReagentType(selection.getSelectedIndex(0));

                    showSelectionWheel(type);
                }
            }
            break;
            
          // The first string of the wheel result is parsed as a type; only when the selection
          // accepts it with the chosen index is auto update turned back on and update run at once.
          case 3601:
            autoUpdate            = false;
            if (result==Activity.RESULT_OK) {
                WheelResult        selection    = CsWheelViewActivity2.getResult(getContext(), data);
                
                if (selection!=null) {
					HeatingType		type = HeatingType.parseCode(selection.getString(0));
					ConnectionState	feature = getSelectionFeature();

					if ((feature!=null) && feature.canUseFuel(type, selection.getSelectedIndex(0))) {
						autoUpdate = true;
						update();
					}
                }
            }
            break;

          default:
            super.onActivityResult(requestCode, result, data);
            break;
        }
    }
    
    /**
     * Stops polling before the base class pauses; onResume2 restarts it.
     */
    @Override
    public final void onPause2() {

        stopUpdateThread();
        super.onPause2();
    }
}
