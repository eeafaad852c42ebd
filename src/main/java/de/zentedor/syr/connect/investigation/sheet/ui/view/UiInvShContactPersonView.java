/*
 * Edits a contact person's name, address and communication fields and copies them to and from two
 * data holders: a PageLabels record with lettered label slots and an AddressFields contact. The
 * constructor inflates the content, looks up the title and the nine edit fields, and then applies
 * the optional title and doneMode attributes. Each copy method pairs every edit field with one
 * slot of its target and goes through textOf and setEditText, which skip fields missing from the
 * layout.
 */
package de.zentedor.syr.connect.investigation.sheet.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import app.report.sheet.AddressFields;
import app.res.ResourceIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;
import app.report.page.PageLabels;

import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewBase;

public final class UiInvShContactPersonView extends ViewBase
{
	private	static final int[]	styleAttrs	= ResourceIds.UiInvShContactPersonView;

	private		CsTextView						titleView		= null;
	private		CsEditText						lastNameEdit	= null;
	private		CsEditText						firstNameEdit	= null;
	private		CsEditText						streetEdit		= null;
	private		CsEditText						cityEdit		= null;
	private		CsEditText						zipEdit			= null;
	private		CsEditText						phoneEdit		= null;
	private		CsEditText						faxEdit			= null;
	private		CsEditText						emailEdit		= null;
	private		CsEditText						mobileEdit		= null;

	public UiInvShContactPersonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		applyAttributes(obtainAttributes(attrs, styleAttrs));
	}
	/**
	 * All edit fields are looked up first so that the title and the keyboard setup below can reach
	 * them.
	 */
	private final void applyAttributes(TypedArray attrs)
	{
		String			heading		= null;
		// Stays false when attrs is null or the attribute is absent.
		boolean			doneMode	= false;

		titleView		= (CsTextView)findViewInContent(ViewIds.contact_person_title);
		lastNameEdit	= (CsEditText)findViewInContent(ViewIds.contact_person_last_name);
		firstNameEdit	= (CsEditText)findViewInContent(ViewIds.contact_person_first_name);
		streetEdit		= (CsEditText)findViewInContent(ViewIds.contact_person_street);
		cityEdit		= (CsEditText)findViewInContent(ViewIds.contact_person_city);
		zipEdit			= (CsEditText)findViewInContent(ViewIds.contact_person_zip);
		phoneEdit		= (CsEditText)findViewInContent(ViewIds.contact_person_phone);
		faxEdit			= (CsEditText)findViewInContent(ViewIds.contact_person_fax);
		emailEdit		= (CsEditText)findViewInContent(ViewIds.contact_person_email);
		mobileEdit		= (CsEditText)findViewInContent(ViewIds.contact_person_mobile);

		if (attrs != null)
		{
			try {
				heading		= attrs.getString(ResourceIds.UiInvShContactPersonView_title);
				doneMode	= attrs.getBoolean(ResourceIds.UiInvShContactPersonView_doneMode, false);
			} finally {
				// Recycled in finally so the TypedArray is returned even if a read throws.
				attrs.recycle();
			}
		}

		if (heading != null)
			setTitle(heading);

		// With doneMode the keyboard action of mobileEdit becomes Done; the other fields keep
		// their own setting.
		if (doneMode)
		{
			if (this.mobileEdit != null)
				this.mobileEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	private static final String textOf(CsEditText editField)	{
		// A field missing from the layout yields null, so the matching target slot is set to null
		// instead of keeping its old value.
		return editField == null ? null : editField.getTextValue();
	}
	private static final void setEditText(CsEditText editField, String value)	{
		// A field missing from the layout is skipped, and the given value is dropped.
		if (editField != null) editField.setTextValue(false, value);
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	private final void setTitle(String title)
	{
		if (titleView != null)	{
			titleView.setValue(title);
		}
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	@Override
	protected final int getLayoutId()	{
		return LayoutIds.ui_inv_sh_contact_person_view;
	}

	/**
	 * details must not be null. The field-to-label pairing matches loadFromDetails, so filling and
	 * then loading restores every field; e.g. the street field goes to label G and comes back from
	 * label G.
	 */
	public final void fillDetails(PageLabels details)
	{
		details.setLabelA(textOf(lastNameEdit));
		details.setLabelB(textOf(firstNameEdit));
		details.setLabelG(textOf(streetEdit));
		details.setLabelC(textOf(cityEdit));
		details.setLabelI(textOf(zipEdit));

		details.setLabelH(textOf(phoneEdit));
		details.setLabelD(textOf(faxEdit));
		details.setLabelE(textOf(emailEdit));
		details.setLabelF(textOf(mobileEdit));
	}
	/**
	 * contact must not be null. Each edit field reads the getter that matches the setter
	 * saveToContact writes from that same field, so a save followed by a load gives each field its
	 * own text back.
	 */
	public final void loadFromContact(AddressFields contact)
	{
		setEditText(lastNameEdit, contact.getCity());
		setEditText(firstNameEdit, contact.getCountry());
		setEditText(streetEdit, contact.getEmail());
		setEditText(cityEdit, contact.getFax());
		setEditText(zipEdit, contact.getRegion());

		setEditText(phoneEdit, contact.getPhone());
		setEditText(faxEdit, contact.getStreet());
		setEditText(emailEdit, contact.getNote());
		setEditText(mobileEdit, contact.getPostalCode());
	}
	public final void saveToContact (AddressFields contact)
	{
		contact.setCity(textOf(lastNameEdit));
		contact.setCountry(textOf(firstNameEdit));
		contact.setEmail(textOf(streetEdit));
		contact.setFax(textOf(cityEdit));
		contact.setRegion(textOf(zipEdit));

		contact.setPhone(textOf(phoneEdit));
		contact.setStreet(textOf(faxEdit));
		contact.setNote(textOf(emailEdit));
		contact.setPostalCode(textOf(mobileEdit));
	}

	public final void loadFromDetails(PageLabels details)
	{
		setEditText(lastNameEdit, details.getLabelA());
		setEditText(firstNameEdit, details.getLabelB());
		setEditText(streetEdit, details.getLabelG());
		setEditText(cityEdit, details.getLabelC());
		setEditText(zipEdit, details.getLabelI());

		setEditText(phoneEdit, details.getLabelH());
		setEditText(faxEdit, details.getLabelD());
		setEditText(emailEdit, details.getLabelE());
		setEditText(mobileEdit, details.getLabelF());
	}
}
