/*
 * Moves person, vehicle and object text data of the ReportSheetBuilder between a form and the
 * builder. loadContent fetches the builder. setupContent looks up the views, fills them, and gives
 * the last field a Done keyboard action. onPause2 writes every field back before the base pause
 * handling. showContactPerson and saveContactPerson pair each view with the same property, so a
 * view saves to the property it showed.
 */
package app.building.subpage;

import android.view.inputmethod.EditorInfo;

import app.report.sheet.ReportSheetBuilder;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.subpage2.BaseSubpage;

import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShContactPersonView;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.CsEditText;

public class ContactPersonSubpage extends BaseSubpage
{
    /**
     * Set in loadContent; both the show and the save step do nothing while it is null.
     */
    private ReportSheetBuilder buildingData = null;

    private CsEditText lastNameField;
    private CsEditText firstNameField;
    private CsEditText titleField;
    private CsEditText phoneField;
    private CsEditText mobileField;
    private CsEditText emailField;
    private UiInvShContactPersonView contactPersonView;
    private CsEditText altNameField;
    private CsEditText altPhoneField;
    private CsEditText altMobileField;
    private CsEditText altEmailField;

    public ContactPersonSubpage(UiSubpageActivity act)
    {
        super(act);
    }

    // == interne Funktionen ==

    private final static String textOf(CsEditText edit)
    {
        // A missing view counts as empty text, so saving then clears the stored value instead of
        // leaving it as it was.
        return (edit != null) ? edit.getTextValue() : "";
    }

    private final void showContactPerson()
    {
        if (buildingData != null)
        {
            // Each view is bound to one getter here and to the matching setter in
            // saveContactPerson. For example, firstNameField shows getBirthDate and is saved with
            // setBirthDate, so a new pairing has to be changed in both methods.
            if (lastNameField != null) lastNameField.setText(buildingData.getPersonFields().getName());
            if (firstNameField != null) firstNameField.setText(buildingData.getPersonFields().getBirthDate());
            if (titleField != null) titleField.setText(buildingData.getPersonFields().getTitle());

            if (phoneField != null) phoneField.setText(buildingData.getPersonFields().getSurname());
            if (mobileField != null) mobileField.setText(buildingData.getPersonFields().getBirthPlace());
            if (emailField != null) emailField.setText(buildingData.getPersonFields().getNationality());

            if (contactPersonView != null)
            {
                // The contact view reads and writes the builder's vehicle fields itself, mirroring
                // saveToContact below.
                contactPersonView.loadFromContact(buildingData.getVehicleFields());
            }

            // The four alt fields hold the object's code, category, series and number, in that
            // order.
            if (altNameField != null) altNameField.setText(buildingData.getObject().getCode());
            if (altPhoneField != null) altPhoneField.setText(buildingData.getObject().getCategory());
            if (altMobileField != null) altMobileField.setText(buildingData.getObject().getSeries());
            if (altEmailField != null) altEmailField.setText(buildingData.getObject().getNumber());
        }
    }

    private final void saveContactPerson()
    {
        if (buildingData != null)
        {
            buildingData.getPersonFields().setName(textOf(lastNameField));
            buildingData.getPersonFields().setBirthDate(textOf(firstNameField));
            buildingData.getPersonFields().setTitle(textOf(titleField));

            buildingData.getPersonFields().setSurname(textOf(phoneField));
            buildingData.getPersonFields().setBirthPlace(textOf(mobileField));
            buildingData.getPersonFields().setNationality(textOf(emailField));

            if (contactPersonView != null)
            {
                contactPersonView.saveToContact(buildingData.getVehicleFields());
            }

            buildingData.getObject().setCode(textOf(altNameField));
            buildingData.getObject().setCategory(textOf(altPhoneField));
            buildingData.getObject().setSeries(textOf(altMobileField));
            buildingData.getObject().setNumber(textOf(altEmailField));
        }
    }

    // == Überschriebene Funktionen ==

    @Override
    protected int getTitleResId()
    {
        return 0;
    }

    @Override
    protected boolean requiresLogin()
    {
        return false;
    }

    @Override
    protected void loadContent()
    {
        this.buildingData = ReportSheetBuilder.getInstance();
    }

    @Override
    public boolean isHeaderVisible()
    {
        return false;
    }

    @Override
    protected void setupContent()
    {
        lastNameField = findViewById(ViewIds.last_name_field);
        firstNameField = findViewById(ViewIds.first_name_field);
        titleField = findViewById(ViewIds.title_field);
        phoneField = findViewById(ViewIds.phone_field);
        mobileField = findViewById(ViewIds.mobile_field);
        emailField = findViewById(ViewIds.email_field);
        contactPersonView = findViewById(ViewIds.contact_person_view);
        altNameField = findViewById(ViewIds.alt_name_field);
        altPhoneField = findViewById(ViewIds.alt_phone_field);
        altMobileField = findViewById(ViewIds.alt_mobile_field);
        altEmailField = findViewById(ViewIds.alt_email_field);

        // The fields are filled before the keyboard action is set.
        showContactPerson();

        // With Done on the last field, its keyboard key ends input instead of moving focus on.
        altEmailField.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    protected int getLayoutResId()
    {
        return ViewIds2.contact_person;
    }

    @Override
    public final void onPause2()
    {
        // Saves before the base pause handling runs, so later steps see the edited values.
        saveContactPerson();
        super.onPause2();
    }
}
