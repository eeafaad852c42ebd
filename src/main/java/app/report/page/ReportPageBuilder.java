/*
 * Builds the printable report from one shared record of page settings and contacts, then opens the
 * exported file. ReportPageBuilder extends OrderRecord and overrides its new... methods to create
 * this package's page types. It is used through a single lazily created instance. As the
 * ExportListener, createSource lays out the root block from top to bottom: logo, title and date, a
 * three-party contact grid, six headed sections of settings, then the photos. onExported hands the
 * written file to IntentFactory on the UI thread.
 */
package app.report.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import app.config.AppConfig;
import app.print.layout.LogoSettings;
import app.print.layout.OrderRecord;
import app.resources.ids.StringIds;
import app.core.IntentFactory;
import app.core.StringUtils;
import app.data.model.ResourceContext;

import d.a.d.p.report.PdfExporter;
import d.a.d.p.style.BorderStyle;
import d.a.d.p.style.ExportListener;
import d.a.d.p.style.FontStyle;
import d.a.d.p.style.PictureStyle;
import app.main.tools.print.text.BlockBuilder;
import app.main.tools.print.text.CellStyle;
import app.main.tools.print.text.DocumentBuilder;
import app.main.tools.print.text.PageBuilder;
import d.a.d.p.text.TextBlock;

import de.zentedor.tools.ui.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The type arguments fix the concrete types of the inherited fields. customer, issuer and owner
 * are PageLabels, billingDetails is a PageFrame, identityDetails a PageStyle, incomingDetails a
 * PageBorder, paymentDetails a PageContent, shippingDetails a PageDecor and tapSettings a
 * PageSpacing.
 */
public final class ReportPageBuilder extends OrderRecord<PageLabels, PageSpacing, PageFrame, PageStyle, PageContent, PageBorder, PageDecor> implements ExportListener {
    /**
     * Shared instance: every caller of getInstance reads and changes the same settings, so values
     * set for one report remain until they are overwritten.
     */
    private static ReportPageBuilder instance;
    /**
     * File name passed to DocumentBuilder.create; it stays null until setDocumentName is called.
     */
    private String documentName = null;

    private ReportPageBuilder() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static final ReportPageBuilder getInstance() {
        if (instance == null) {
            instance = new ReportPageBuilder();
        }
        return instance;
    }

    /**
     * Adds one row from six column weights, then six cells in this order: blank, bold title label,
     * title value, blank, bold date label, date value.
     */
    private final void addDateHeader(Context cxt, BlockBuilder blockBuilder) {
        BlockBuilder columns = blockBuilder.columns(3.0f, 1.0f, 3.0f, 1.0f, 1.0f, 1.0f);
        columns.resetMargins();
        columns.setBorder(2, BorderStyle.btNone);
        columns.setOrientation(0);
        columns.addText("");
        columns.addCell(cxt, StringIds.documentTitleLabel).getStyle().setFontStyles(FontStyle.fsBold);
        TextBlock text = columns.addText(getTitle());
        // Every value cell in this builder gets this same background value; label cells get none.
        text.setBackground(-986896);
        columns.addText("");
        columns.addCell(cxt, StringIds.dateLabel).getStyle().setFontStyles(FontStyle.fsBold);
        Calendar cal = Calendar.getInstance();
        // The date is read from Calendar at build time and is not stored. It is formatted as
        // two-digit day, month and year separated by dots.
        TextBlock date2 = columns.addText(new SimpleDateFormat("dd.MM.yy").format(cal.getTime()));
        date2.setBackground(-986896);
    }

    /**
     * Adds a bold caption cell, then one value cell per party in the order the caller passes them.
     * addPersonBlock passes customer, issuer, owner, the same order it uses for the name and
     * address rows.
     */
    private final void addTripleRow(BlockBuilder blockBuilder, Context cxt, int zhId,
                                    String value1, String value2, String value3) {
        blockBuilder.addCell(cxt, zhId).setBold(true);
        TextBlock text1 = blockBuilder.addText(value1);
        text1.setBackground(-986896);
        TextBlock text2 = blockBuilder.addText(value2);
        text2.setBackground(-986896);
        TextBlock text3 = blockBuilder.addText(value3);
        text3.setBackground(-986896);
    }

    /**
     * Each call adds two cells, a label from the resource id and then the value text. The section
     * builders call it once per setting.
     */
    private final void addTextRow(BlockBuilder blockBuilder, Context cxt, int labelId, String value) {
        blockBuilder.addCell(cxt, labelId);
        TextBlock text = blockBuilder.addText(value);
        text.setBackground(-986896);
    }

    /**
     * Adds the logo label cell, sets width 125 and bold on the column builder's style, then adds
     * the logo image. Without LogoSettings, resource id 0 is passed instead.
     */
    private final void addLogoRow(Context cxt, BlockBuilder blockBuilder, LogoSettings logoSettings) {
        BlockBuilder columns = blockBuilder.columns(8.0f, 1.0f);
        columns.addCell(cxt, StringIds.logoLabel);
        columns.getStyle().setWidth(125.0f);
        columns.getStyle().setFontStyles(FontStyle.fsBold);
        columns.addImageResource(cxt, logoSettings != null ? logoSettings.getLogo() : 0);
    }

    private static final void addPriceRow(BlockBuilder blockBuilder, PageLabels labels) {
        String town = StringUtils.join(" ", labels.getLabelI(), labels.getLabelH());
        TextBlock fields = blockBuilder.addTextBlock();
        fields.addLines(labels.getLabelC(), false);
        fields.addLines(town, false);
        fields.setBackground(-986896);
    }

    /**
     * Builds a two-line text block: B and G joined by a space, then A. For example, B "X" and G
     * "Y" give the first line "X Y".
     */
    private static final void addNameRow(BlockBuilder blockBuilder, PageLabels labels) {
        String name = StringUtils.join(" ", labels.getLabelB(), labels.getLabelG());
        TextBlock textBlock = blockBuilder.addTextBlock();
        textBlock.addLines(name, false);
        textBlock.addLines(labels.getLabelA(), false);
        textBlock.setBackground(-986896);
    }

    /**
     * Frame section with four label and value pairs from billingDetails. Paper and header go
     * through getLabel, so both must be set. The margin prints as an integer string, and the scale
     * with three decimals.
     */
    private final void addFirstSection(Context cxt, BlockBuilder blockBuilder) {
        BlockBuilder columns = blockBuilder.columns(2.0f, 2.0f);
        columns.resetMargins();
        columns.setBorder(2, BorderStyle.btAll);
        columns.setOrientation(1);
        addTextRow(columns, cxt, StringIds.buildingTypeLabel, billingDetails.getPaper().getLabel(cxt));
        addTextRow(columns, cxt, StringIds.marginTopLabel, StringUtils.intToString(billingDetails.getMarginTop()));
        addTextRow(columns, cxt, StringIds.scaleLabel, StringUtils.formatDecimal(billingDetails.getScale(), 3));
        addTextRow(columns, cxt, StringIds.headerLabel, billingDetails.getHeader().getLabel(cxt));
    }

    /**
     * Adds a one-column bold heading row; each settings section in createSource follows one of
     * these.
     */
    private final void addSectionTitle(Context cxt, BlockBuilder blockBuilder, int zhId) {
        BlockBuilder columns = blockBuilder.columns(2.0f);
        columns.resetMargins();
        columns.setBorder(2, BorderStyle.btAll);
        columns.setOrientation(0);
        columns.getStyle().setFontStyles(FontStyle.fsBold);
        columns.addCell(cxt, zhId);
    }

    /**
     * Style section with six pairs from identityDetails. Footer and text style print through
     * toString, font size and right margin through getLabel, line spacing with two decimals and
     * the left margin as an integer.
     */
    private final void addSecondSection(Context cxt, BlockBuilder blockBuilder) {
        BlockBuilder columns = blockBuilder.columns(2.0f, 2.0f);
        columns.resetMargins();
        columns.setBorder(2, BorderStyle.btAll);
        columns.setOrientation(1);
        addTextRow(columns, cxt, StringIds.footerLabel, identityDetails.getFooter().toString());
        addTextRow(columns, cxt, StringIds.textStyleLabel, identityDetails.getTextStyle().toString());
        addTextRow(columns, cxt, StringIds.fontSizeLabel, identityDetails.getFontSize().getLabel(cxt));
        addTextRow(columns, cxt, StringIds.marginRightLabel, identityDetails.getMarginRight().getLabel(cxt));
        addTextRow(columns, cxt, StringIds.lineSpacingLabel, StringUtils.formatDecimal(identityDetails.getLineSpacing(), 2));
        addTextRow(columns, cxt, StringIds.marginLeftLabel, StringUtils.intToString(identityDetails.getMarginLeft()));
    }

    /**
     * Border section: the inner border pair comes first, then the outer one. It shares the ids
     * secondLabel and firstLabel with the content section.
     */
    private final void addThirdSection(Context cxt, BlockBuilder blockBuilder) {
        BlockBuilder columns = blockBuilder.columns(2.0f, 2.0f);
        columns.resetMargins();
        columns.setBorder(2, BorderStyle.btAll);
        columns.setOrientation(0);
        addTextRow(columns, cxt, StringIds.secondLabel, incomingDetails.getInnerBorder().getLabel(cxt));
        addTextRow(columns, cxt, StringIds.firstLabel, incomingDetails.getOuterBorder().getLabel(cxt));
    }

    /**
     * Party grid with four weighted columns. It starts with a bold empty block and three header
     * cells. Each later row has a bold caption plus one cell per party, always in the order
     * customer, issuer, owner.
     */
    private final void addPersonBlock(Context cxt, BlockBuilder blockBuilder) {
        BlockBuilder columns = blockBuilder.columns(2.0f, 2.0f, 2.0f, 2.0f);
        columns.resetMargins();
        columns.setBorder(2, BorderStyle.btAll);
        columns.setOrientation(0);
        // This empty bold block is the first cell, placed before the three header cells.
        TextBlock addTextBlock = columns.addTextBlock();
        addTextBlock.setBold(true);
        columns.addCell(cxt, StringIds.personHeaderOne);
        columns.addCell(cxt, StringIds.personHeaderTwo);
        columns.addCell(cxt, StringIds.personHeaderThree);
        columns.addCell(cxt, StringIds.labelsHeaderOne).setBold(true);
        addNameRow(columns, customer);
        addNameRow(columns, issuer);
        addNameRow(columns, owner);
        columns.addCell(cxt, StringIds.labelsHeaderTwo).setBold(true);
        addPriceRow(columns, customer);
        addPriceRow(columns, issuer);
        addPriceRow(columns, owner);
        // Phone, fax and email rows use labels D, E and F of each party, in that order.
        addTripleRow(columns, cxt, StringIds.labelDCaption, customer.getLabelD(),
                issuer.getLabelD(), owner.getLabelD());
        addTripleRow(columns, cxt, StringIds.labelECaption, customer.getLabelE(),
                issuer.getLabelE(), owner.getLabelE());
        addTripleRow(columns, cxt, StringIds.labelFCaption, customer.getLabelF(),
                issuer.getLabelF(), owner.getLabelF());
    }

    /**
     * Content section: right content first, then left content, using the same two label ids as the
     * border section.
     */
    private final void addFourthSection(Context cxt, BlockBuilder blockBuilder) {
        BlockBuilder columns = blockBuilder.columns(2.0f, 2.0f);
        columns.resetMargins();
        columns.setBorder(2, BorderStyle.btAll);
        columns.setOrientation(0);
        addTextRow(columns, cxt, StringIds.secondLabel,
                paymentDetails.getRightContent().getLabel(cxt));
        addTextRow(columns, cxt, StringIds.firstLabel,
                paymentDetails.getLeftContent().getLabel(cxt));
    }

     /**
      * Decor section with six pairs in the letter order A, B, D, E, G, F. getLabel is called on
      * every getter result, so none of them may be null.
      */
     private final void addFifthSection(Context cxt, BlockBuilder blockBuilder) {
         BlockBuilder columns = blockBuilder.columns(2.0f, 2.0f);
         columns.resetMargins();
         columns.setBorder(2, BorderStyle.btAll);
         columns.setOrientation(0);
         addTextRow(columns, cxt, StringIds.fieldALabel,
                 shippingDetails.getFieldA().getLabel(cxt));
         addTextRow(columns, cxt, StringIds.fieldBLabel,
                 shippingDetails.getFieldB().getLabel(cxt));
         addTextRow(columns, cxt, StringIds.fieldDLabel,
                 shippingDetails.getFieldD().getLabel(cxt));
         addTextRow(columns, cxt, StringIds.fieldELabel,
                 shippingDetails.getFieldE().getLabel(cxt));
         addTextRow(columns, cxt, StringIds.fieldGLabel,
                 shippingDetails.getFieldG().getLabel(cxt));
         addTextRow(columns, cxt, StringIds.fieldFLabel,
                 shippingDetails.getFieldF().getLabel(cxt));
     }

    /**
     * Spacing section: two header cells, then eight integer pairs. Unlike the other sections, it
     * does not call resetMargins.
     */
    private final void addSixthSection(Context cxt, BlockBuilder blockBuilder) {
        BlockBuilder columns = blockBuilder.columns(2.0f, 2.0f);
        columns.setBorder(2, BorderStyle.btAll);
        columns.setOrientation(1);
        columns.addCell(cxt, StringIds.spacingHeaderOne);
        columns.addCell(cxt, StringIds.spacingHeaderTwo);
        addTextRow(columns, cxt, StringIds.rightPaddingLabel,
                StringUtils.intToString(tapSettings.getRightPadding()));
        addTextRow(columns, cxt, StringIds.topPaddingLabel,
                StringUtils.intToString(tapSettings.getTopPadding()));
        addTextRow(columns, cxt, StringIds.gapCLabel,
                StringUtils.intToString(tapSettings.getGapC()));
        addTextRow(columns, cxt, StringIds.leftPaddingLabel,
                StringUtils.intToString(tapSettings.getLeftPadding()));
        addTextRow(columns, cxt, StringIds.gapDLabel,
                StringUtils.intToString(tapSettings.getGapD()));
        addTextRow(columns, cxt, StringIds.bottomPaddingLabel,
                StringUtils.intToString(tapSettings.getBottomPadding()));
        addTextRow(columns, cxt, StringIds.gapBLabel,
                StringUtils.intToString(tapSettings.getGapB()));
        addTextRow(columns, cxt, StringIds.gapALabel,
                StringUtils.intToString(tapSettings.getGapA()));
    }

    /**
     * These overrides give OrderRecord new, empty instances of this package's page types, one per
     * inherited slot.
     */
    @Override // app.print.layout.OrderRecord
    protected PageFrame newBillingDetails() {
        return new PageFrame();
    }

    @Override // app.print.layout.OrderRecord
    protected PageStyle newIdentityDetails() {
        return new PageStyle();
    }

    @Override // app.print.layout.OrderRecord
    protected PageBorder newIncomingDetails() {
        return new PageBorder();
    }

    @Override // app.print.layout.OrderRecord
    protected PageContent newPaymentDetails() {
        return new PageContent();
    }

    @Override // app.print.layout.OrderRecord
    protected final PageLabels newContact() {
        return new PageLabels();
    }

    @Override // app.print.layout.OrderRecord
    protected PageDecor newShippingDetails() {
        return new PageDecor();
    }

    @Override // app.print.layout.OrderRecord
    protected final PageSpacing newTapSettings() {
        return new PageSpacing();
    }

    /**
     * The getters return the inherited field objects themselves, so callers change the shared
     * instance's state in place.
     */
    public final PageFrame getFrame() {
        return billingDetails;
    }

    /**
     * The title is kept in the inherited note field and printed in the date header row.
     */
    public final String getTitle() {
        return note;
    }

    public final PageStyle getStyle() {
        return identityDetails;
    }

    public final PageBorder getBorder() {
        return incomingDetails;
    }

    public final PageLabels getLabelsFirst() {
        return customer;
    }

    /**
     * Second returns owner and third returns issuer, while the party grid prints customer, issuer,
     * owner.
     */
    public final PageLabels getLabelsSecond() {
        return owner;
    }

    public final PageLabels getLabelsThird() {
        return issuer;
    }

    /**
     * Live list of photo URIs. createSource reads it by index, so each entry present at build time
     * is decoded.
     */
    public final List<Uri> getPhotoUris() {
        return attachments;
    }

    public final PageContent getContent() {
        return paymentDetails;
    }

    public final PageDecor getDecor() {
        return shippingDetails;
    }

    public final PageSpacing getSpacing() {
        return tapSettings;
    }

    public boolean isPrintable() {
        return flag;
    }

    /**
     * The title is cleaned through StringUtils.clean, like the contact setters.
     */
    public final void setTitle(String str) {
        note = StringUtils.clean(str);
    }

    public void setPrintable(boolean z) {
        flag = z;
    }

    /**
     * The name is stored raw, without clean; it is read only when createSource creates the
     * DocumentBuilder.
     */
    public final void setDocumentName(String str) {
        this.documentName = str;
    }

    /**
     * Posts the open to the UI thread of the activity found from the context. The exporter and
     * string arguments are not used.
     */
    @Override
    public final void onExported(PdfExporter pdfExporter, final Context cxt, String str, final File file) {
        ViewUtils.runOnUiThread(ViewUtils.getActivity(cxt), new Runnable() {
            @Override
            public final void run() {
                IntentFactory.openFile(cxt, file);
            }
        });
    }

    /**
     * Lays out the whole document in a fixed order. Heading three is followed by the content
     * section and heading four by the border section, so the order of calls decides which data
     * sits under each heading.
     */
    @Override
    public final DocumentBuilder createSource(PdfExporter pdfExporter, Context cxt, String str) {
        Bitmap bitmap;
        // With a null context, neither a ResourceContext nor logo settings are created, so
        // addLogoRow falls back to image id 0.
        ResourceContext resourceContext = cxt != null ? new ResourceContext(cxt) : null;
        LogoSettings investigationSheets = resourceContext != null ? AppConfig.getInvestigationSheets(resourceContext) : null;
        DocumentBuilder create = DocumentBuilder.create(cxt, this.documentName);
        PageBuilder page = create.getPage();
        BlockBuilder root = page.getRoot();
        // The root expands and puts a gap of 7 between its children. The empty text rows added
        // below act as extra separators between blocks.
        root.setExpand(true);
        root.setGap(7.0f);
        addLogoRow(cxt, root, investigationSheets);
        root.addText("");
        addDateHeader(cxt, root);
        root.addText("");
        addPersonBlock(cxt, root);
        root.addText("");
        addSectionTitle(cxt, root, StringIds.sectionTitleOne);
        addFirstSection(cxt, root);
        addSectionTitle(cxt, root, StringIds.sectionTitleTwo);
        addSecondSection(cxt, root);
        addSectionTitle(cxt, root, StringIds.sectionTitleThree);
        addFourthSection(cxt, root);
        addSectionTitle(cxt, root, StringIds.sectionTitleFour);
        addThirdSection(cxt, root);
        addSectionTitle(cxt, root, StringIds.sectionTitleFive);
        addFifthSection(cxt, root);
        root.addText("");
        // The sixth heading is a plain bold cell on the root, not an addSectionTitle row, so it
        // gets no border.
        root.addCell(cxt, StringIds.sectionTitleSix).getStyle().setFontStyles(FontStyle.fsBold);
        addSixthSection(cxt, root);
        // Adds an empty cell of width 75, then two photo header cells of width 29 each.
        root.addText("").getStyle().setWidth(75.0f);
        CellStyle style = root.addCell(cxt, StringIds.photoHeaderOne).getStyle();
        style.setWidth(29.0f);
        CellStyle style2 = root.addCell(cxt, StringIds.photoHeaderTwo).getStyle();
        style2.setWidth(29.0f);
        // Visits each URI index from 0 to size minus 1; an empty list adds no images.
        for (int i2 = 0; i2 <= getPhotoUris().size() - 1; i2++) {
            try {
                // Decodes the full image through the context's content resolver, so this step
                // needs a non-null context.
                bitmap = MediaStore.Images.Media.getBitmap(cxt.getContentResolver(), getPhotoUris().get(i2));
            } catch (IOException e) {
                e.printStackTrace();
                // On an IOException the stack trace is printed and the photo gets no image
                // entry.
                bitmap = null;
            }
            // A photo whose load failed is skipped, so fewer images than URIs can appear.
            if (bitmap == null) {
                continue;
            }
            // Each decoded image is added through page.getRoot() with expand on and the stretch
            // picture style.
            BlockBuilder imageRoot = page.getRoot();
            imageRoot.setExpand(true);
            imageRoot.addImage(bitmap).setPictureStyle(PictureStyle.psStretch);
        }
        return create;
    }
}
