/*
 * A caller builds Arguments around a ReportPhaseState and a resolver label and starts the page.
 * onApplyBuilder takes the device from a restored SavedState if there is one, otherwise from the
 * Arguments, and then builds and fills the views. Clicks open wheel pickers with request codes 1
 * to 4 or a name dialog with code 5, while the two switches call setters directly. markChanged
 * folds each setter's boolean into SavedState.changed. onActivityResult applies picker and dialog
 * results and redraws through refreshViews. On finish, onFinish2 places the device under
 * KEY_DEVICE for a top-level page, and getDeviceFromResult reads it back.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.chart.model.ScreenBase;
import app.chart.model.ReportPhaseState;
import app.core.StringUtils;
import app.format.ParamValue;
import app.core.wheel.WheelResult;
import app.data.model.BitUtils;
import app.data.model.Bundle2;
import app.data.model.LengthLimitFilter;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;
import app.model.TextProvider;
import app.form.fields.EditTextField;
import app.form.fields.FieldView;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.subpage2.HeaderSubpage;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultCallback;
import de.zentedor.tools.ui.support.ResultData;
import de.zentedor.tools.ui.support.ResultDispatch;

/**
 * Edits a copy of a ReportPhaseState kept in SavedState and returns it to the caller only if some setter
 * reported a change.
 */
public final class DeviceOptionsSubpage extends ReflectedSubpageItem2<DeviceOptionsSubpage.Arguments> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Parcelable launch arguments that are also the built item, since buildItem returns this. They
	 * carry the title text source, a bundle holding the device, the resolver's label and an option
	 * bit mask.
	 */
	public static final class Arguments extends ReflectedSubpageItem2.ItemBuilder<Arguments, DeviceOptionsSubpage> implements ResultCallback {

		public static final Parcelable.Creator<Arguments> CREATOR = new Parcelable.Creator<Arguments>() {
			
			public Arguments createFromParcel(Parcel in) {
				
				return new Arguments(in);
			}

			public Arguments[] newArray(int size) {
				
				return new Arguments[size];
			}
			
		};

		private final TextProvider<? extends String> nameSource;
		private final Bundle2 extras;
		private final String deviceDescription;
		/**
		 * Bit mask from the public constructor: 1 when hasTitle is set and 2 when canModify is
		 * set. For example, hasTitle true with canModify false gives 1, and both true gives 3.
		 */
		private final int options;

		/**
		 * Reads the fields in exactly the order writeToParcel writes them after the superclass
		 * data; changing one side without the other misreads every field that follows.
		 */
		private Arguments(Parcel in) {
			super(in);
			
			nameSource = (TextProvider)ParcelUtils.readParcelable(in);
			extras = new Bundle2(ParcelUtils.readParcelableOfType(in, Bundle.class));
			deviceDescription = ParcelUtils.readString(in);
			options = ParcelUtils.readInt(in);
		}

		public Arguments(ScreenBase context, ReportPhaseState device, ReportPhaseState resolver, boolean hasTitle, boolean canModify) {
			super(context);
			
			nameSource = TextProvider.TextProviders.asTextProvider(context.getTextValue());
			// The device travels inside a bundle under key "v" so that it is parcelled along with
			// the bundle; getDevice reads the same key back.
			extras = new Bundle2(new Bundle(1));
			extras.putParcelable("v", device);
			// Only the resolver's label is kept; the resolver object itself is not stored.
			deviceDescription = resolver.getLabel();
			options = (hasTitle ? 1 : 0) | (canModify ? 2 : 0);
		}

		final ReportPhaseState getDevice() {
			// The bundle is given ReportPhaseState's class before the lookup, and the stored value
			// is then cast back to ReportPhaseState.
			extras.setClassLoaderOf(ReportPhaseState.class);

			return ((ReportPhaseState)extras.getParcelable("v"));
		}

		public final void showPicker(Activity source, int tag) {
			
			ResultDispatch.startResult(this, source, tag);
		}

		@Override
		public final void dispatchResult(Activity source, int tag, ResultData result) {

			ResultDispatch.startResultWith(this, source, tag, result);
		}

		@Override
		protected final Class<DeviceOptionsSubpage> getItemClass() {

			return (DeviceOptionsSubpage.class);
		}

		@Override
		protected final Arguments buildItem() {

			return (this);
		}

		@Override
		public final void writeToParcel(Parcel buffer, int flags) {
			super.writeToParcel(buffer, flags);
			
			ParcelUtils.writeParcelable(buffer, (Parcelable)nameSource);
			ParcelUtils.writeParcelable(buffer, extras.toBundle());
			ParcelUtils.writeString(buffer, deviceDescription);
			ParcelUtils.writeInt(buffer, options);
		}

	}

	/**
	 * Edit state that outlives recreation: the device being edited, plus a flag that stays true
	 * once any edit reported a change.
	 */
	private static final class SavedState implements Parcelable {

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			
			public SavedState createFromParcel(Parcel in) {
				
				// Reads the device first and then the flag, matching the order writeToParcel
				// writes them.
				return new SavedState(ReportPhaseState.readFromParcel(in), ParcelUtils.readBoolean(in));
			}

			public SavedState[] newArray(int size) {
				
				return new SavedState[size];
			}
			
		};

		private final ReportPhaseState device;

		private boolean changed;

		SavedState(ReportPhaseState panel, boolean change) {
			super();
			
			device = (panel);
			changed = (change);
		}

		@Override
		public final int describeContents() {
	
			return (0);
		}

		@Override
		public final void writeToParcel(Parcel buffer, int flags) {

			ReportPhaseState.writeToParcel(buffer, device);
			ParcelUtils.writeBoolean(buffer, changed);
		}
		
	}
	
	private static final int KEY_STATE = ViewIds.keyState;
	private static final int KEY_DEVICE = ViewIds.keyDevice;
	
	/**
	 * Assigned in onApplyBuilder before any listener is attached; every handler below reads and
	 * mutates state.device.
	 */
	private SavedState state;
	
	// the check listener only reacts while this is true
	private boolean listenersEnabled = true;
	
	private TextView titleView;
	private TextView valueView;
	private TextView detailView;
	private TextView resetView;

	private TextView timeView;
	private TextView rangeView;
	private TextView unitView;
	private TextView presetView;
	private View newItemView;
	
	private SwitchCompat invertSwitch;
	private SwitchCompat enableSwitch;
	
	public static final ReportPhaseState getDeviceFromResult(int resultCode, IntentResult result) {
		
		// Returns null for any result code other than RESULT_OK and for a missing result. A null
		// return therefore means the page ended with no reported change or with no result at all.
		return (resultCode == Activity.RESULT_OK && result != null ? (ReportPhaseState)result.getParcelable(KEY_DEVICE) : (null));
	}

	@Override
	protected final void onApplyBuilder(ResourceActivity savedInstanceState, Arguments data) {
		// After onApplyBuilder the flag is true, so switch changes are handled; onRestart also sets it
		// true again.
		listenersEnabled = true;
		super.onApplyBuilder(savedInstanceState, data);
		
		SavedState item = null;
		
		// A saved SavedState wins over the Arguments' device, so edits and the changed flag
		// survive recreation; a fresh state starts with changed set to false.
		if(savedInstanceState != null) {
			
			item = (SavedState)savedInstanceState.getParcelable(KEY_STATE);
		}
		
		state = (item != null ? item : new SavedState(data.getDevice(), false));
		
		setContentLayout(ViewIds2.deviceOptions);

		titleView = (TextView)findViewById2(ViewIds.title);
		valueView = (TextView)findViewById2(ViewIds.value);
		resetView = (TextView)findViewById2(ViewIds.reset);

		timeView = (TextView)findViewById2(ViewIds.time);
		rangeView = (TextView)findViewById2(ViewIds.range);
		unitView = (TextView)findViewById2(ViewIds.unit);
		detailView = (TextView)findViewById2(ViewIds.detail);
		presetView = (TextView)findViewById2(ViewIds.preset);
		newItemView = (findViewById2(ViewIds.newItem));
		
		invertSwitch = (SwitchCompat)findViewById2(ViewIds.invertSwitch);
		enableSwitch = (SwitchCompat)findViewById2(ViewIds.enableSwitch);
		
		ViewUtils.setTextSafe(detailView, getStringOrEmpty(StringIds.detailPrefix) + " " + StringUtils.nonNull(data.deviceDescription));
		
		// Without the canModify value 2, every editing control is disabled; refreshViews also
		// hides reset and rename in that case.
		if(!BitUtils.isSet(data.options, 2)) {
			
			ViewUtils.setEnabledAll(false, timeView, rangeView, unitView, presetView, invertSwitch, enableSwitch);
		}
		
		// The views are filled before any listener is attached, and refreshViews also mutes the
		// switch listener, so the initial setChecked calls record no change.
		refreshViews();
		
		ViewUtils.setClickListeners(this, resetView, timeView, rangeView, unitView, presetView, newItemView);
		enableSwitch.setOnCheckedChangeListener(this);
		invertSwitch.setOnCheckedChangeListener(this);
	}
	
	private final void refreshViews() {
		// The flag is saved and restored at the end, so the caller's setting is kept, while the
		// setChecked calls below cannot reach the setters.
		boolean enabled = listenersEnabled;
		
		listenersEnabled = false;

		Arguments data = getBuilder();
		
		ViewUtils.setTextFromProvider(titleView, data.nameSource);

		invertSwitch.setChecked(state.device.isActive());
		enableSwitch.setChecked(state.device.hasBrightness());
		
		Context context = getContext();

		ViewUtils.setTextSafe(valueView, getStringOrEmpty(StringIds.valuePrefix) + " " + state.device.getLabel());
		ViewUtils.setTextSafe(timeView, state.device.formatTimeFor(this));
		ViewUtils.setTextSafe(rangeView, state.device.formatSeconds(context));
		ViewUtils.setTextSafe(unitView, state.device.formatMinutes(context));
		ViewUtils.setTextSafe(presetView, state.device.formatHours(context));
		
		boolean reset = BitUtils.isSet(data.options, 2);
		
		// Reset and rename are visible only when options holds both 1 and 2 and the device is
		// extended. For example, options 2 with an extended device keeps them hidden.
		ViewUtils.setVisibilityStates(BitUtils.isSet(data.options, 1) && reset && state.device.isExtended(), resetView, newItemView);
		ViewUtils.setVisibilityStates(state.device.isMultiple(), presetView, detailView);
		
		listenersEnabled = (enabled);
	}
	
	@Override
	public final void onClick(View v) {
		
		if(v == null) {
			
			return;
		}
		
		if(v == resetView) {
			
			// Reset disables an extended item, records the change and closes the page, so
			// onFinish2 returns the device.
			markChanged(state.device.applyEnabled(false));
			finish2();
			return;
		}
		
		// The tags 1 to 4 chosen below are the request codes that onActivityResult maps back to
		// the matching setter; 5 is used by the name dialog.
		int tag = 0;
		ParamValue picker = null;
		int title = 0;
		CsReflectedActivity activity;
		
		if(v == timeView) {
			
			activity = getActivity();
			tag = 1;
			picker = state.device.getDaySlider(this);
			title = StringIds.timeTitle;
		}
		else if(v == rangeView) {
			
			activity = getActivity();
			tag = 2;
			picker = state.device.getSecondsSlider();
			title = StringIds.rangeTitle;
		}
		else if(v == unitView) {
			
			activity = getActivity();
			tag = 3;
			picker = state.device.getMinutesSlider();
			title = StringIds.unitTitle;
		}
		else if(v == presetView) {
			
			activity = getActivity();
			tag = 4;
			picker = state.device.getHoursSlider();
			title = StringIds.presetTitle;
		}
		else if(v == newItemView) {

			EditTextField field = new EditTextField();
			
			// The rename field starts with the current label selected on focus. The filters below
			// restrict it to accepted characters and to at most 31 characters.
			field.selectAllOnFocus().getTextSource().setString(state.device.getLabel());

			if(Build.VERSION.SDK_INT >= 16) {
				
				field.setImeOptions(Integer.MIN_VALUE);
			}
			
			field.addFilter(new StringUtils.InputCharFilter()).addFilter(new LengthLimitFilter(31));

			((MessageDialog)new MessageDialog().setTitle(StringIds.nameDialogTitle)).addField(field).setNegativeButton(StringIds.nameDialogNegative).setPositiveButton(StringIds.nameDialogPositive).showForResult(getActivity(), 5, DialogResult.drPositive);
			// The name dialog reports back through onActivityResult with request code 5, not
			// through the picker launch at the end of this method.
			return;
		}
		else {
			
			return;
		}
		
		// Only the four picker branches reach this point; reset, rename and unknown views have
		// already returned.
		HeaderSubpage.startPicker(activity, tag, picker, title);
	}

	@Override
	public final void onCheckedChanged(CompoundButton switchView, boolean checked) {
		
		// Does nothing while refreshViews is setting switch states. Each setter returns whether
		// the device changed, and markChanged folds that result in.
		if(listenersEnabled && switchView != null) {

			boolean marked;
			
			if(switchView == enableSwitch) {

				marked = state.device.setBrightness(checked);
			}
			else if(switchView == invertSwitch) {
				
				marked = state.device.setActive(checked);
			}
			else {
				
				return;
			}
			
			markChanged(marked);
		}
	}

	private final void markChanged(boolean result) {

		// Sticky OR: once the flag is true, a later setter returning false cannot clear it. For
		// example, true followed by false stays true.
		state.changed = (result || state.changed);
	}
	
	@Override
	protected final boolean onActivityResult(int requestCode, int resultCode, IntentResult data) {
		
		switch(requestCode) {

		// Codes 1 to 4 each pass the first wheel's selected index to their own setter and then
		// redraw. A cancelled or empty result changes nothing, but the code still counts as
		// handled.
		case 1: {
		
			if(resultCode == Activity.RESULT_OK) {
				WheelResult value = CsWheelViewActivity2.getResult(data);
				
				if(value != null) {
				
					markChanged(state.device.setDurationScaled(value.getSelectedIndex(0)));
					refreshViews();
				}
			}
			
			return (true);
		}

		case 2: {
			
			if(resultCode == Activity.RESULT_OK) {
				WheelResult value = CsWheelViewActivity2.getResult(data);
				
				if(value != null) {
				
					markChanged(state.device.setDuration(value.getSelectedIndex(0)));
					refreshViews();
				}
			}
			
			return (true);
		}
		
		case 3: {
			
			if(resultCode == Activity.RESULT_OK) {
				WheelResult value = CsWheelViewActivity2.getResult(data);
				
				if(value != null) {
				
					markChanged(state.device.setHalfHoursValue(value.getSelectedIndex(0)));
					refreshViews();
				}
			}
			
			return (true);
		}
		
		case 4: {
			
			if(resultCode == Activity.RESULT_OK) {
				WheelResult value = CsWheelViewActivity2.getResult(data);
				
				if(value != null) {
				
					markChanged(state.device.setHours(value.getSelectedIndex(0)));
					refreshViews();
				}
			}
			
			return (true);
		}
		
		case 5: {
			// Code 5 does not look at resultCode. It recovers the dialog from the result data and
			// reads its first field; anything other than an EditTextField leaves the device
			// untouched.
			MessageDialog dialog = (MessageDialog)ToolsDialogBase.find(getContext(), data);
			FieldView input = (dialog != null ? dialog.getField(0) : null);
			
			if(input instanceof EditTextField) {
				
				markChanged(state.device.setLabel(((EditTextField)input).getTextSource().resolveText(getContext())));
				refreshViews();
			}
			
			return (true);
		}
		
		}
		
		// Request codes other than 1 to 5 are passed on to the superclass.
		return (super.onActivityResult(requestCode, resultCode, data));
	}

	@Override
	protected final void onRestart() {
		// Re-enables the switch listener before the superclass restart work runs.
		listenersEnabled = true;
		super.onRestart();
	}
	
	@Override
	protected final void onSaveState(Bundle2 outState) {
		super.onSaveState(outState);
		
		// Stored under KEY_STATE, which onApplyBuilder reads to restore the device and the changed
		// flag.
		outState.putParcelable(KEY_STATE, state);
	}

	@Override
	protected final void onFinish2() {
		
		// Only a top-level activity sets a result; otherwise only the superclass finish runs.
		if(getActivity().isTopLevel()) {
			IntentResult data = null;
	
			if(state.changed) {
				
				data = IntentResult.createEmpty();
				data.putParcelable(KEY_DEVICE, state.device);
			}
			
			// Sends RESULT_OK with the device when changed is set, otherwise RESULT_CANCELED with
			// null data, which getDeviceFromResult turns into null.
			setResultCodeAndData(state.changed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		}
		
		super.onFinish2();
	}
}
