/*
 * A device-registration form made of a device picture, a title and subtitle, a filter check box, a
 * selection button that opens a wheel picker, and project and device name fields. setRegisterCode
 * loads a PdfSource, which sets the texts, the filter option and the image, and resets the
 * selection. Toggling the check box reloads the image in its with-filter or without-filter
 * variant. validateInputs checks the visible name fields, while createDeviceRequest and
 * submitRegistration turn the form into request objects. restoreState registers the three inputs
 * with the DialogHost and resets them on a fresh creation.
 */
package de.zentedor.syr.connect.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import app.config.AppConfig;
import app.contact.sync.model.AidEntry;
import app.contact.sync.model.Contact;
import app.shop.cart.CartSession;
import app.contact.sync.store.VersionStore;
import app.device.model.DrufiMode;
import app.device.PdfSource;
import app.chart.model.NetworkEntry;
import app.devices.pipes.list.PipeTreeAdapter;
import app.resources.ids.StringIds;
import app.res.ResourceIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.core.ArrayUtils;
import app.core.StringUtils;
import app.core.wheel.WheelResult;
import app.format.field.StringField;
import app.data.model.DebugLog;
import api.crypto.request.EntityList;

import de.zentedor.tools.ui.BaseLayout;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

import java.io.InputStream;
import java.util.Arrays;

public final class UiScRegistrationDeviceView extends ViewBase implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	private static final String		tag					= UiScRegistrationDeviceView.class.getSimpleName();
	/**
	 * Every state key is prefixed with the class's simple name so keys from different views in one
	 * host stay apart.
	 */
	private static final String		withFilterKey		= tag + "chkWithFilter";

	private static final String		projectNameKey		= tag + "edtProjectName";

	private static final String		deviceNameKey		= tag + "edtDeviceName";

	private static final int[]		attributeIds		= ResourceIds.i2;

	private ImageView				deviceImageView;
	private CsTextView				titleView;
	private CsTextView				subtitleView;
	private CheckBox				filterCheckBox;
	private CsButton				selectionButton;
	private CsEditText				projectNameEdit;
	private CsEditText				deviceNameEdit;

	private PdfSource				registerCode		= null;

	/**
	 * index of the selected entry in {@link #optionLabels}
	 */
	private int						selectedIndex		= 0;
	private String[]				optionLabels,
									guids;

	/**
	 * request code for opening the selection wheel, selection is disabled while 0
	 */
	private int						wheelRequestCode	= 0;

	public UiScRegistrationDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attributes are read here through BaseLayout and recycled inside initViews.
		final TypedArray a	= BaseLayout.obtainAttributes(context, attrs, attributeIds);
		initViews(a);
	}

	private final void initViews(TypedArray a) {
		this.deviceImageView= findInnerView(ViewIds.u4);
		this.titleView		= findInnerView(ViewIds.t8);
		this.subtitleView	= findInnerView(ViewIds.u8);
		// The check box is looked up with findViewById, unlike the other views, and is later used
		// without a null check.
		this.filterCheckBox	= findViewById(ViewIds.k2);
		this.selectionButton= findInnerView(ViewIds.B0);
		this.projectNameEdit= findInnerView(ViewIds.b3);
		this.deviceNameEdit	= findInnerView(ViewIds.a3);
		// All three inputs stay visible when an attribute is absent or no attributes were
		// obtained.
		boolean withProjectName= true,
				withSelection	= true,
				withDeviceName	= true;
		if (a != null)
			try {
				withProjectName	= a.getBoolean(ResourceIds.k2, withProjectName);
				withSelection	= a.getBoolean(ResourceIds.l2, withSelection);
				withDeviceName	= a.getBoolean(ResourceIds.j2, withDeviceName);
			}
			finally {
				a.recycle();
			}
		setEdtProjectNameVisible(withProjectName);
		setBtnSelectionVisible(withSelection);
		setEdtDeviceNameVisible(withDeviceName);
		// The check box listener is attached after setup, so later setChecked calls from
		// setRegisterCode and restoreState reload the image.
		this.filterCheckBox.setOnCheckedChangeListener(this);
		ViewUtils.setClickListener(this, this.selectionButton);
	}

	private final void saveState(DialogHost state) {
		if (state != null) {
			state.putView(withFilterKey, this.filterCheckBox);
			state.putView(projectNameKey, this.projectNameEdit);
			state.putView(deviceNameKey, this.deviceNameEdit);
		}
	}

	private final void setSelectedIndex(int index) {
		// The button text joins a label string and the chosen option with ": ". For example, a
		// label "Label" and options {"A","B"} at index 1 give "Label: B". An index outside the
		// array, or a null array, shows "N/A".
		this.selectionButton.setValue(
				StringUtils.joinWith(
									": ",
									StringUtils.getStringOrDefault(getContext(), StringIds.h1, null),
									ArrayUtils.getStringOrDefault(this.optionLabels, index, "N/A")));
		this.selectedIndex	= index;
	}

	private final void setBtnSelectionVisible(boolean on) {
		ViewUtils.setVisibleIf(on, this.selectionButton);
	}

	private final void setDeviceImage(boolean withFilter) {
		final InputStream is;
		// Without a register code, loadImage receives a null stream.
		if (this.registerCode != null)
			is	= this.registerCode.openStream(getContext(), withFilter);
		else
			is	= null;
		PipeTreeAdapter.loadImage(this.deviceImageView, is);
	}

	private final void setEdtDeviceNameVisible(boolean on) {
		ViewUtils.setVisibleIf(on, this.deviceNameEdit);
	}

	private final void setEdtProjectNameVisible(boolean on) {
		ViewUtils.setVisibleIf(on, this.projectNameEdit);
	}

	@Override
	protected final int getLayoutId() {
		return ViewIds2.W0;
	}

	public final NetworkEntry createDeviceRequest() {
		// Null is returned unless a register code is set and the project field is visible. It is
		// also null when isValidPair rejects the device title and project name.
		if (this.registerCode == null || ! ViewUtils.isVisible(this.projectNameEdit))	return null;

		final String	deviceName = this.registerCode.getTitle(),
						projectName = ViewUtils.getTextString(this.projectNameEdit);
		return StringUtils.isValidPair(deviceName, projectName) ? new NetworkEntry(projectName, deviceName) : null;
	}

	/**
	 * performs non-empty input confirmation when relevant input views are visible/in use.
	 */
	public final boolean validateInputs() {
		// Hidden fields count as valid. For example, a hidden project field and a visible but
		// empty device name give false and show the warning dialog.
		boolean success	= ViewUtils.isVisible(this.projectNameEdit) ? StringUtils.isValid(this.projectNameEdit.getTextValue()) : true;
		if (ViewUtils.isVisible(this.deviceNameEdit))	success	= success && StringUtils.isValid(this.deviceNameEdit.getTextValue());
		if (! success) {
			new MessageDialog()
				.setTitle(StringIds.rb)
				.setMessage(StringIds.pb)
				.setPositiveButton(StringIds.Ac)
				.show(getContext(), null);
		}
		return success;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if (button == this.filterCheckBox)
			setDeviceImage(checked);
	}

	@Override
	public final void onClick(View v) {
		// Clicks are ignored while wheelRequestCode is 0. Otherwise the wheel opens over the
		// option labels with the current index preselected.
		if (v == this.selectionButton && this.wheelRequestCode != 0) {
			final StringField	field	= StringField.ofArray(this.optionLabels);
			final WheelResult	attrs	= new WheelResult();
			attrs	.setCancelable(true)
					.setTitle(StringIds.h1);
			attrs	.addParam()
					.setRange(field)
					.setIndex(this.selectedIndex);
			final Context		c		= getContext();
			// Starting the wheel for a result needs an Activity context, and that Activity
			// receives the result under wheelRequestCode.
			if (c != null && c instanceof Activity)
				CsWheelViewActivity2.startForResult((Activity) c, this.wheelRequestCode, attrs);
		}
	}

	public final void restoreState(DialogHost state, boolean isCreate) {
		saveState(state);

		// On a fresh creation, or with no host, the filter is ticked and both name fields are
		// cleared.
		if (state == null || (isCreate && ! state.isRestored())) {
			this.filterCheckBox.setChecked(true);
			this.projectNameEdit.setValue("");
			this.deviceNameEdit.setValue("");
		}
	}

	/**
	 * A null session does nothing. If the project field is visible, a Contact with the project
	 * name and the mobile number from userDataView is added to the prices, so userDataView must
	 * then be non-null. One VersionStore holding one AidEntry is always added to the deliveries.
	 */
	public final void submitRegistration(CartSession sess, UiScRegistrationUserDataView userDataView) {
		if (sess == null)	return;

		if (ViewUtils.isVisible(this.projectNameEdit))
			sess.getPrices().addChild(
				new Contact().setName(this.projectNameEdit.getTextValue())
							.setSms(userDataView.getMobileNumber()));

		final boolean	withGuid	= ViewUtils.isVisible(this.selectionButton);
		final VersionStore	list	= new VersionStore();
		if (withGuid && DebugLog.enabled)
			DebugLog.debug(this, "withGuid: " + Arrays.toString(this.guids));

		final AidEntry	newAid	= new AidEntry();
		// The filter mode is set only while the check box is visible. Otherwise the AidEntry is
		// added without an aid.
		if (ViewUtils.isVisible(this.filterCheckBox))
				newAid		.setAid(this.filterCheckBox.isChecked() ? DrufiMode.daWithDrufi : DrufiMode.daWithoutDrufi);
		list.addChild(newAid);
		sess.getDeliveries().addChild(list);
	}

	public final void setRegisterCode(PdfSource codeWrapper) {
		this.registerCode	= codeWrapper;
		// codeWrapper is dereferenced straight away, so it must not be null.
		final AppConfig.ConnectSection.ConnectSettings.PageBase	item	= codeWrapper.getCache();
		ViewUtils.setTextResource(this.titleView, item.getTitleId());
		final String	title	= codeWrapper.getTitle();
		this.subtitleView.setText(
				StringUtils.joinWith(
					": ",
					StringUtils.getStringOrDefault(getContext(), StringIds.Xc, ""),
					title));
		// isDrufiPossible decides both the tick and the visibility. When it is false, the box is
		// unticked and hidden, so submitRegistration leaves the aid unset.
		final boolean				withFilter	= item.isDrufiPossible(this, title);
		this.filterCheckBox.setChecked(withFilter);
		ViewUtils.setVisibilityState(this.filterCheckBox, withFilter);
		// setChecked triggers the listener only when the state changes, so the image is loaded
		// explicitly here as well.
		setDeviceImage(this.filterCheckBox.isChecked());
		// Each new register code resets the selection to the first option.
		setSelectedIndex(0);
	}
}
