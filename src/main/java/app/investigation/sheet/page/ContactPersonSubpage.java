/*
 * Keeps three contact person views in step with three label records of the ReportPageBuilder
 * singleton. loadContent caches the builder, and setupContent finds the views and passes each its
 * record through loadFromDetails. onPause2 passes each record to fillDetails before the base class
 * pauses. Views absent from the layout are skipped, and both passes do nothing while the builder
 * is unset.
 */
package app.investigation.sheet.page;

import app.report.page.PageLabels;
import app.report.page.ReportPageBuilder;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;
import app.ui.subpage2.BaseSubpage;

import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShContactPersonView;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;

public final class ContactPersonSubpage extends BaseSubpage {
    private UiInvShContactPersonView primaryContactView;
    private UiInvShContactPersonView secondaryContactView;
    private UiInvShContactPersonView tertiaryContactView;
    /**
     * Stays null until loadContent, and both passes check it.
     */
    private ReportPageBuilder dataHolder = null;

    public ContactPersonSubpage(final UiSubpageActivity activity) {
        super(activity);
    }

    /**
     * A view missing from the layout is skipped instead of causing a NullPointerException.
     */
    private static final void bindContact(final UiInvShContactPersonView view,
            final PageLabels organization) {
        if (view != null) {
            view.fillDetails(organization);
        }
    }

    private static final void loadContact(final UiInvShContactPersonView view,
            final PageLabels organization) {
        if (view != null) {
            view.loadFromDetails(organization);
        }
    }

    /**
     * Pairs each view with its record by position: first, second and third.
     */
    private final void bindAllContacts() {
        if (dataHolder != null) {
            bindContact(primaryContactView, dataHolder.getLabelsFirst());
            bindContact(secondaryContactView, dataHolder.getLabelsSecond());
            bindContact(tertiaryContactView, dataHolder.getLabelsThird());
        }
    }

    private final void loadAllContacts() {
        if (dataHolder != null) {
            loadContact(primaryContactView, dataHolder.getLabelsFirst());
            loadContact(secondaryContactView, dataHolder.getLabelsSecond());
            loadContact(tertiaryContactView, dataHolder.getLabelsThird());
        }
    }

    @Override
    public final boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected final int getTitleResId() {
        return 0;
    }

    @Override
    protected final boolean requiresLogin() {
        return false;
    }

    @Override
    protected final void loadContent() {
        dataHolder = ReportPageBuilder.getInstance();
    }

    @Override
    protected final void setupContent() {
        primaryContactView = (UiInvShContactPersonView) findViewById(
                ViewIds.inv_sh_contact_1);
        secondaryContactView = (UiInvShContactPersonView) findViewById(
                ViewIds.inv_sh_contact_2);
        tertiaryContactView = (UiInvShContactPersonView) findViewById(
                ViewIds.inv_sh_contact_3);
        // Runs after all three lookups, since loadAllContacts reads the view fields.
        loadAllContacts();
    }

    @Override
    protected final int getLayoutResId() {
        return LayoutIds.subpage_investigation_sheet_contact;
    }

    /**
     * Every pause repeats the fillDetails pass, using the records current at that moment.
     */
    @Override
    public final void onPause2() {
        bindAllContacts();
        super.onPause2();
    }
}
