/*
 * Shows the report page of an investigation sheet: a title field, four rows that open other sheet
 * pages, and a button that writes a PDF report. The page's data is kept in the ReportPageBuilder
 * singleton fetched in loadContent. The title field is copied into that model on pause and before
 * a report is generated. It is copied back out in setupContent and on every isHeaderVisible call.
 * Each copy is skipped while the model or the field is still null, so loadContent and setupContent
 * must both have run first. Generating deletes any earlier report.pdf at the target path and then
 * opens the download dialog with the model as its source.
 */
package app.investigation.sheet.page;

import android.view.View;

import app.report.page.ReportPageBuilder;
import app.resources.ids.TitleIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.subpage2.BaseSubpage;
import app.core.storage.StorageLocation;
import app.data.model.FileUtils;
import app.model.ServerType;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.pdf.ui.CsPdfReportDownloadDlg;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsSimpleRowView;
import de.zentedor.tools.ui.ViewUtils;

public final class ReportPage extends BaseSubpage implements View.OnClickListener {

    /**
     * Title text field; stays null until setupContent runs, so the load and save helpers do
     * nothing before the layout is bound.
     */
    private CsEditText reportInput = null;
    private CsSimpleRowView reportOptionOne = null;
    private CsSimpleRowView reportOptionTwo = null;
    private CsSimpleRowView reportOptionThree = null;
    private CsSimpleRowView reportOptionFour = null;
    private CsButton generateReportButton = null;

    /**
     * Shared builder from ReportPageBuilder.getInstance(); null until loadContent, and while null
     * the title is neither saved nor loaded and the generate button does nothing.
     */
    private ReportPageBuilder reportModel = null;

    public ReportPage(UiSubpageActivity xHost) {
        super(xHost);
    }

    @Override
    public int getOverrideTitleId() {
        return TitleIds.REPORT_TITLE;
    }

    @Override
    protected int getTitleResId() {
        // 0 is not a valid Android resource id, so no title resource is named here; the title id
        // comes from getOverrideTitleId instead.
        return 0;
    }

    @Override
    protected boolean requiresLogin() {
        // Returns false, so the base page is told that no login is required for this page.
        return false;
    }

    @Override
    protected void loadContent() {
        // Each title copy and the generate branch check this field for null, so they take effect
        // only after this has run.
        this.reportModel = ReportPageBuilder.getInstance();
    }

    /**
     * Each call reloads the input from the shared model. Querying header visibility therefore
     * also resets the title field.
     */
    @Override
    public boolean isHeaderVisible() {
        this.loadInputFromModel();
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return ViewIds2.REPORT_PAGE;
    }

    @Override
    protected void setupContent() {

        this.reportInput = (CsEditText) findViewById(ViewIds.REPORT_INPUT);

        this.reportOptionOne = (CsSimpleRowView) findViewById(ViewIds.REPORT_OPTION_ONE);
        this.reportOptionTwo = (CsSimpleRowView) findViewById(ViewIds.REPORT_OPTION_TWO);
        this.reportOptionThree = (CsSimpleRowView) findViewById(ViewIds.REPORT_OPTION_THREE);
        this.reportOptionFour = (CsSimpleRowView) findViewById(ViewIds.REPORT_OPTION_FOUR);

        this.generateReportButton = (CsButton) findViewById(ViewIds.GENERATE_REPORT_BUTTON);

        // Registers this page as the click listener of the four rows and the button; onClick tells
        // them apart by reference.
        ViewUtils.setClickListeners(
                this,
                this.reportOptionOne,
                this.reportOptionTwo,
                this.reportOptionThree,
                this.reportOptionFour,
                this.generateReportButton
        );

        // Fills the field right after it is found; the model is set at this point only if
        // loadContent has already run.
        this.loadInputFromModel();
    }

    @Override
    public void onPause2() {
        // Saves the title before the base pause logic runs, so the typed text is kept in the
        // shared model while the page is paused.
        this.saveInputToModel();
        super.onPause2();
    }

    @Override
    public void onClick(View xView) {
        // Compares against the stored views by identity; a null view, or a click from any other
        // view, is ignored.
        if (xView != null) {
            if (xView == this.reportOptionOne) {
                UiSubpageActivity.openContactPerson(this.getActivity());
            }else if (xView == this.reportOptionTwo) {
                UiSubpageActivity.openBuildingDetails(this.getActivity());
            }else if (xView == this.reportOptionThree) {
                UiSubpageActivity.openTappingElement(this.getActivity());
            }else if (xView == this.reportOptionFour) {
                // Marks the model printable before the add-photo page opens; this uses
                // getInstance() directly, so it runs even while reportModel is null.
                ReportPageBuilder.getInstance().setPrintable(true);
                UiSubpageActivity.openAddPhoto(this.getActivity());
            } else if (xView == this.generateReportButton) {
                if (this.reportModel != null) {
                    // Saves first, so the PDF source holds the title now in the field rather than
                    // the value from the last pause.
                    this.saveInputToModel();
                    final CsPdfReportDownloadDlg.Params xRequest = new CsPdfReportDownloadDlg.Params();
                    xRequest.setServerType(ServerType.atSyrConnect);
                    xRequest.setCreator("ACME");
                    // The document name matches the file name in the target below; both are
                    // report.pdf.
                    this.reportModel.setDocumentName("report.pdf");
                    // Target is report.pdf in the investigation_sheets folder of the app folder on
                    // external storage; every run uses this same path, which is why the old file
                    // is deleted first.
                    xRequest.getTarget().setLocation(StorageLocation.stExternalSd_AppFolder, "investigation_sheets", "report.pdf");
                    xRequest.setSource(this.reportModel);
                    // remove a previously generated report before the new download
                    FileUtils.deleteFile(FileUtils.resolveFile(this.getContext(), xRequest.getTarget(), false));
                    CsPdfReportDownloadDlg.show(this.getActivity(), xRequest, 3596);
                }
            }
        }
    }



    /**
     * Copies the field text into the model's title; does nothing if either the model or the field
     * is null.
     */
    private final void saveInputToModel() {
        if (this.reportModel != null && this.reportInput != null) {
            this.reportModel.setTitle(this.reportInput.getTextValue());
        }
    }


    /**
     * Copies the model's title into the field, overwriting anything typed since the last save;
     * does nothing if either is null.
     */
    private final void loadInputFromModel() {
        if (this.reportModel != null && this.reportInput != null) {
            this.reportInput.setText(this.reportModel.getTitle());
        }
    }


}
