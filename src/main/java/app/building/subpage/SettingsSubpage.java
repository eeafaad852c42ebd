/*
 * Edits the sheet title of the ReportSheetBuilder and opens other subpages from rows. Clicks on
 * the rows go to UiSubpageActivity openers. The title is written back by the save button and by
 * onPause2. It is shown in setupContent and again on each isHeaderVisible call.
 */
package app.building.subpage;

import android.view.View;

import app.report.page.ReportPageBuilder;
import app.report.sheet.ReportSheetBuilder;
import app.resources.ids.TitleIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.subpage2.BaseSubpage;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsSimpleRowView;
import de.zentedor.tools.ui.ViewUtils;

public class SettingsSubpage extends BaseSubpage implements View.OnClickListener
{
    /**
     * Null until loadContent; showing and saving the title both skip while it or the field is
     * null.
     */
    private ReportSheetBuilder buildingData = null;

    private CsEditText contactField;
    private CsSimpleRowView familyHouseRow;
    private CsSimpleRowView apartmentHouseRow;
    private CsSimpleRowView hospitalRow;
    private CsSimpleRowView sportHouseRow;
    private CsSimpleRowView hotelRow;
    private CsButton saveButton;

    public SettingsSubpage(UiSubpageActivity act)
    {
        super(act);
    }

    // == interne Funktionen ==

    private final void showContactField()
    {
        if (buildingData != null && contactField != null)
        {
            // The field edits the builder's sheet title rather than a contact record.
            contactField.setText(buildingData.getSheetTitle());
        }
    }

    private final void saveContactField()
    {
        if (buildingData != null && contactField != null)
        {
            // Typed text stays only in the view until the save button or a pause copies it here.
            buildingData.setSheetTitle(contactField.getTextValue());
        }
    }

    // == Überschriebene Funktionen ==

    @Override
    protected int getTitleResId()
    {
        return 0;
    }

    @Override
    public final int getOverrideTitleId()
    {
        // Supplies the title through this override while getTitleResId returns 0.
        return TitleIds.settings;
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
        // Side effect: each call refreshes the contact field from the builder.
        showContactField();
        return false;
    }

    @Override
    protected void setupContent()
    {
        contactField = findViewById(ViewIds.contact_field);
        familyHouseRow = findViewById(ViewIds.family_house_row);
        apartmentHouseRow = findViewById(ViewIds.apartment_house_row);
        hospitalRow = findViewById(ViewIds.hospital_row);
        sportHouseRow = findViewById(ViewIds.sport_house_row);
        hotelRow = findViewById(ViewIds.hotel_row);
        saveButton = findViewById(ViewIds.save_button);

        // The contact field is registered too, but onClick has no branch for it, so tapping it
        // does nothing here.
        ViewUtils.setClickListeners(this, contactField, familyHouseRow, apartmentHouseRow, hospitalRow, sportHouseRow, hotelRow, saveButton);

        showContactField();
    }

    @Override
    protected int getLayoutResId()
    {
        return ViewIds2.building_settings;
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            if (v == familyHouseRow)
            {
                UiSubpageActivity.openWaterSofteningContact(getActivity());
            }
            else if (v == apartmentHouseRow)
            {
                UiSubpageActivity.openWaterSofteningObject(getActivity());
            }
            else if (v == hospitalRow)
            {
                UiSubpageActivity.openWaterSofteningHouseConnection(getActivity());
            }
            else if (v == sportHouseRow)
            {
                UiSubpageActivity.openWaterSofteningExtraction(getActivity());
            }
            else if (v == hotelRow)
            {
                // Printing is switched off on the page builder before the photo page opens.
                ReportPageBuilder.getInstance().setPrintable(false);
                UiSubpageActivity.openAddPhoto(getActivity());
            }
            else if (v == saveButton)
            {
                // Saves the title without leaving the page; a pause saves it again anyway.
                saveContactField();
            }
        }
    }

    @Override
    public final void onPause2()
    {
        saveContactField();
        super.onPause2();
    }
}
