/*
 * Builds the inspection sheet as a PDF document from one shared model whose parts (person,
 * company, object, measures, dimensions and status) are created by the factory overrides and read
 * through typed accessors. createSource lays the page out top to bottom by calling the section
 * helpers in a fixed order inside one expanding column, each helper nesting BlockBuilder columns
 * and rows, then appends one stretched image block per readable photo to the page root. The
 * helpers dereference the model parts and their option values, so those must be populated before
 * export. onExported opens the finished file on the UI thread, and getInstance lazily creates the
 * single instance that all callers share together with its model state.
 */
package app.report.sheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import app.config.AppConfig;
import app.core.IntentFactory;
import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.network.model.NetworkObjectModel;
import app.print.layout.LogoSettings;
import app.resources.ids.StringIds;
import app.report.sheet.AddressFields;
import app.report.sheet.CodeFields;
import app.report.sheet.DimensionData;
import app.report.sheet.InspectionResults;
import app.report.sheet.PersonFields;
import app.report.sheet.VehicleMeasures;

import d.a.d.p.report.PdfExporter;
import d.a.d.p.style.BorderStyle;
import d.a.d.p.style.ExportListener;
import d.a.d.p.style.FontStyle;
import d.a.d.p.style.PictureStyle;
import d.a.d.p.style.TextAlign;
import app.main.tools.print.text.BlockBuilder;
import app.main.tools.print.text.DocumentBuilder;
import d.a.d.p.text.TextBlock;

import de.zentedor.tools.ui.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The six type arguments pair with the six factory overrides below, which supply the subclasses
 * the base model stores.
 */
public class ReportSheetBuilder extends NetworkObjectModel<PersonFields, CodeFields, AddressFields, VehicleMeasures, DimensionData, InspectionResults>
        implements ExportListener {

    /**
     * Given to DocumentBuilder.create in createSource as the document name.
     */
    private String fileName = null;

    /**
     * Two equal columns without a border; the drive section goes in first and the category
     * section, which draws a left border, second.
     */
    private final void addTopSection(Context context, BlockBuilder doc) {

        BlockBuilder cell;

        cell = doc.columns(1f, 1f);

        cell.resetMargins();
        cell.setBorder(thinBorder, BorderStyle.btNone);

        addDriveSection(context, cell);
        addCategorySection(context, cell);
    }

    private final void addCounterSection(Context context, BlockBuilder doc) {

        BlockBuilder block;
        BlockBuilder cell;

        // Weights 7:1:1:1 give the bold label block most of the width, and the thick bottom border
        // closes the row.
        cell = doc.columns(7f, 1f, 1f, 1f);

        cell.resetMargins();
        cell.setBorder(thickBorder, BorderStyle.btBottom);

        block = cell.columns();
        block.addCell(context, StringIds.mf)
                .getStyle().setFontStyles(FontStyle.fsBold);

        // cell now refers to a nested block with its own row spacing; the status texts below go
        // there, while the outer row is no longer reachable through this variable.
        cell = cell.columns();
        cell.setSpacing(firstRow, rowSpacing);
        // isValid returns a Boolean that is unboxed here, so the status must hold a non-null
        // value; Wf is added only in the valid case, Lf only otherwise.
        if (getStatus().isValid()) {

            // In the valid case this text is appended to the bold label block, not to the nested
            // block, and its width is set to 30.
            block.addCell(context, StringIds.cd)
                    .getStyle().setWidth(30f);

            cell.addCell(context, StringIds.Wf);
        }
        else
            cell.addCell(context, StringIds.Lf);
    }

    private final void addFooterSection(Context context, BlockBuilder doc) {

        BlockBuilder cell;
        BlockBuilder sub;

        cell = doc.columns(1f, 1f);

        cell.resetMargins();
        cell.setBorder(thinBorder, BorderStyle.btNone);

        // The bordered sub-block holds only the date section; the signature row is added to the
        // outer cell beside it, outside that frame.
        sub = cell.columns();
        sub.setBorder(thinBorder, BorderStyle.btAll);

        addDateSection(context, sub);
        addSignatureRow(context, cell);
    }

    private final void addDetailsBlock(Context context, BlockBuilder doc) {

        BlockBuilder cell;

        cell = doc.columns(1f, 1f);

        cell.resetMargins();
        // Unlike the other sections, this row is framed on all sides.
        cell.setBorder(thinBorder, BorderStyle.btAll);

        addVehicleDetails(context, cell);
    }

    private final void addTypeRows(Context context, BlockBuilder cell) {

        addSelectionRow(cell, BorderStyle.btNone, context, StringIds.Ef);
        // Only the second label gets a left border.
        addSelectionRow(cell, BorderStyle.btLeft, context, StringIds.Bf);
    }

    // person, company and object rows, interleaved in two columns
    private final void addVehicleDetails(Context context, BlockBuilder cell) {

        // Concatenated values follow Java string concatenation, so a null part prints as the text
        // null rather than failing; only the name, company city and object code rows are bold.
        int space = StringIds.Wd;

        addRowItem(cell, context, StringIds.Rd, getPersonFields().getName()
                + " " + getPersonFields().getTitle(), true);
        addRowItem(cell, context, StringIds.Qd, getVehicleFields().getCity(), true);
        addRowItem(cell, context, space, getPersonFields().getBirthPlace(), false);
        addRowItem(cell, context, StringIds.Af, getVehicleFields().getCountry()
                + " " + getVehicleFields().getEmail(), false);
        addRowItem(cell, context, StringIds.Ec, getPersonFields().getBirthDate()
                + " " + getPersonFields().getNationality(), false);
        addRowItem(cell, context, space, getVehicleFields().getFax(), false);
        addRowItem(cell, context, StringIds.Xd, getPersonFields().getSurname(), false);
        addRowItem(cell, context, StringIds.Ec, getVehicleFields().getPhone()
                + " " + getVehicleFields().getNote(), false);
        addRowItem(cell, context, StringIds.Vd, getObject().getCode(), true);
        addRowItem(cell, context, StringIds.Xd, getVehicleFields().getRegion(), false);
        addRowItem(cell, context, space, getObject().getSeries(), false);
        addRowItem(cell, context, StringIds.Td, getVehicleFields().getStreet(), false);
        addRowItem(cell, context, StringIds.Ec, getObject().getCategory()
                + " " + getObject().getNumber(), false);
        addRowItem(cell, context, StringIds.Sd, getVehicleFields().getPostalCode(), false);
    }

    // two empty lines, then a framed, centered block of bold labels
    private final void addSignatureRow(Context context, BlockBuilder doc) {

        BlockBuilder block;

        BorderStyle style = BorderStyle.btNone;

        block = doc.columns();

        block.setBorderStyle(style);

        block.addText("");
        block.addText("");

        block = block.columns();

        block.setBorderStyle(BorderStyle.btAll);

        // doc is repointed to the framed block so the label block created next nests inside the
        // frame instead of beside it.
        doc = block;
        block = doc.columns();

        block.setBorderStyle(style);

        // Width subSize (40) and padding 7 size the centered label block inside the frame.
        block.getStyle().setWidth(subSize);
        block.setPadding(padding);
        block.setAlign(TextAlign.taCenter);

        block.addCell(context, StringIds.Gf)
                .getStyle().setFontStyles(FontStyle.fsBold);
        block.addCell(context, StringIds.Hf)
                .getStyle().setFontStyles(FontStyle.fsBold);
        block.addCell(context, StringIds.If)
                .getStyle().setFontStyles(FontStyle.fsBold);
    }

    private final void addMeasureSection(Context context, BlockBuilder doc) {

        BlockBuilder cell;

        cell = doc.columns(5f, 4f);

        cell.resetMargins();

        // getInspection, getResult and getGrade are dereferenced, so all three status options must
        // be set; the score gets the suffix " bar" with its leading space.
        addFieldRow(cell, context, StringIds.Ff,
                getStatus().getInspection().toString(), "");
        addFieldRow(cell, context, StringIds.Uf,
                StringUtils.formatInt(getStatus().getScore()), " bar");
        addFieldRow(cell, context, StringIds.Kf,
                getStatus().getResult().toString(), "");
        addFieldRow(cell, context, StringIds.Nf,
                getStatus().getGrade().getLabel(context), "");
        // isPassed and isApproved must be non-null because the ternary unboxes them; true picks Vf
        // and false picks Lf.
        addFieldRow(cell, context, StringIds.Of,
                StringUtils.resolveString(context, getStatus().isPassed()
                        ? StringIds.Vf : StringIds.Lf, null), "");
        addFieldRow(cell, context, StringIds.Df,
                StringUtils.resolveString(context, getStatus().isApproved()
                        ? StringIds.Vf : StringIds.Lf, null), "");
    }

    private final void addEquipmentSection(Context context, BlockBuilder doc) {

        BlockBuilder cell;

        cell = doc.columns(5f, 4f);

        cell.resetMargins();
        // The left border divides this column from the measure section that addMainSection adds
        // just before it.
        cell.setBorderStyle(BorderStyle.btLeft);

        // All seven integer measures print without units; only the tested flag becomes a Vf or Lf
        // string.
        addFieldRow(cell, context, StringIds.Pf,
                StringUtils.formatInt(getMeasures().getWeight()), "");
        addFieldRow(cell, context, StringIds.vf,
                StringUtils.formatInt(getMeasures().getWidth()), "");
        addFieldRow(cell, context, StringIds.Sf,
                StringUtils.formatInt(getMeasures().getSeats()), "");
        addFieldRow(cell, context, StringIds.zf,
                StringUtils.formatInt(getMeasures().getDepth()), "");
        addFieldRow(cell, context, StringIds.Tf,
                StringUtils.formatInt(getMeasures().getDoors()), "");
        addFieldRow(cell, context, StringIds.xf,
                StringUtils.formatInt(getMeasures().getHeight()), "");
        addFieldRow(cell, context, StringIds.Rf,
                StringUtils.formatInt(getMeasures().getAxles()), "");
        addFieldRow(cell, context, StringIds.Cf,
                StringUtils.resolveString(context, getMeasures().isTested()
                        ? StringIds.Vf : StringIds.Lf, null), "");
    }

    // bold label followed by the value with a bottom border
    private final void addFieldRow(BlockBuilder cell, Context context, int label, String text,
                                   String units) {

        TextBlock caption;
        BlockBuilder block;

        caption = cell.addCell(context, label);

        caption.getStyle().setFontStyles(FontStyle.fsBold);

        block = cell.columns();

        setBottomBorder(block);

        // units is appended with no separator, so callers pass a leading space, as in " bar", or
        // an empty string.
        block.addText(text + units);
    }

    // label and value in one row, both bold when requested
    private final void addRowItem(BlockBuilder doc, Context context, int label, String text,
                                  boolean bold) {

        BlockBuilder row;
        TextBlock cell;

        // Each call creates its own two-column row with a thin bottom border, so every label and
        // value pair sits on a separate ruled line.
        row = doc.columns(1f, 1f);

        setBottomBorder(row);

        if (bold) {

            cell = row.addCell(context, label);

            cell.getStyle().setFontStyles(FontStyle.fsBold);

            cell = row.addText(text);

            cell.getStyle().setFontStyles(FontStyle.fsBold);
        }
        else {

            row.addCell(context, label);
            row.addText(text);
        }
    }

    private final void addSelectionRow(BlockBuilder cell, BorderStyle border, Context context,
                                   int label) {

        BlockBuilder block;

        block = cell.columns();

        // The caller chooses the border, while bold style and width labelSize (50) are the same
        // for every selection row.
        block.setBorderStyle(border);

        block.getStyle().setFontStyles(FontStyle.fsBold);
        block.getStyle().setWidth(labelSize);

        block.addCell(context, label);
    }

    private final void addDateSection(Context context, BlockBuilder doc) {

        // The timestamp is taken when the sheet is built, in the default time zone and locale,
        // formatted as two-digit day, month and year followed by 24-hour hours and minutes.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");

        BlockBuilder cell;
        BlockBuilder block;

        cell = doc.columns(1f, 2f);

        cell.setBorder(thinBorder, BorderStyle.btNone);

        // Six empty text lines are added ahead of the two ruled rows.
        cell.addText("");
        cell.addText("");
        cell.addText("");
        cell.addText("");
        cell.addText("");
        cell.addText("");

        block = cell.columns();

        setBottomBorder(block);

        block.addText(sdf.format(cal.getTime()));

        // The second ruled row is left empty; both captions are added after the two rows.
        block = cell.columns();

        setBottomBorder(block);

        block.addText("");

        cell.addCell(context, StringIds.re);
        cell.addCell(context, StringIds.Qf);
    }

    private final void addTitleSection(Context context, BlockBuilder doc) {

        TextBlock block;
        BlockBuilder cell;

        // Columns are weighted 9:11:20. The width set on the row applies to the bold label and the
        // bordered title value.
        cell = doc.columns(9f, 11f, 20f);

        cell.resetMargins();
        cell.setBorder(thinBorder, BorderStyle.btNone);

        cell.getStyle().setWidth(valueSize);

        block = cell.addCell(context, StringIds.he);
        block.getStyle().setFontStyles(FontStyle.fsBold);

        // cell is repointed to a nested block whose bottom border underlines only the title text.
        cell = cell.columns();
        setBottomBorder(cell);

        cell.addText(getSheetTitle());
    }

    private final void addMainSection(Context context, BlockBuilder doc) {

        BlockBuilder cell;

        cell = doc.columns(1f, 1f);

        cell.resetMargins();
        cell.setBorder(thinBorder, BorderStyle.btNone);

        // Type labels, then status measures, then vehicle measures, all placed in the same two
        // equal columns.
        addTypeRows(context, cell);
        addMeasureSection(context, cell);
        addEquipmentSection(context, cell);
    }

    /**
     * Shared layout sizes for the section builders: border widths, column widths, padding and row
     * spacing, in the units BlockBuilder takes.
     */
    private static int thinBorder = 2;
    private static int headerSize = 100;
    private static int valueSize = 75;
    private static int labelSize = 50;
    private static int subSize = 40;
    private static int padding = 7;
    private static int firstRow = 0;
    private static int rowSpacing = 30;
    private static int thickBorder = 5;

    private static ReportSheetBuilder instance = null;

    /**
     * Private so instances come only from getInstance.
     */
    private ReportSheetBuilder() {
        super();
    }

    /**
     * Created on the first call and reused afterwards, so every caller shares one model and its
     * part objects.
     */
    public static final ReportSheetBuilder getInstance() {

        if (instance == null)
            instance = new ReportSheetBuilder();

        return instance;
    }

    /**
     * Each factory returns the report subclass for one model part, which lets the typed accessors
     * below return those fields without casts.
     */
    @Override
    protected final PersonFields newCustomer() {
        return new PersonFields();
    }

    @Override
    protected final CodeFields newObject() {
        return new CodeFields();
    }

    @Override
    protected final AddressFields newCompany() {
        return new AddressFields();
    }

    @Override
    protected final VehicleMeasures newExtractionPoint() {
        return new VehicleMeasures();
    }

    @Override
    protected final DimensionData newObjectDetails() {
        return new DimensionData();
    }

    @Override
    protected final InspectionResults newHouseConnectionDetails() {
        return new InspectionResults();
    }

    public final String getSheetTitle() {
        return label;
    }

    public final VehicleMeasures getMeasures() {
        return extractionPoint;
    }

    public final InspectionResults getStatus() {
        return houseConnectionDetails;
    }

    public final DimensionData getDimensions() {
        return objectDetails;
    }

    public final AddressFields getVehicleFields() {
        return company;
    }

    public final PersonFields getPersonFields() {
        return customer;
    }

    public final CodeFields getObject() {
        return object;
    }

    public List<Uri> getPhotos() {
        return attachments;
    }

    /**
     * The title is stored trimmed through StringUtils.trim; getSheetTitle returns the stored label
     * unchanged.
     */
    public final void setSheetTitle(String value) {
        label = StringUtils.trim(value);
    }

    private final void addCodeRow(Context context, BlockBuilder doc, LogoSettings settings) {

        BlockBuilder cell;
        int logo = 0;

        // An 8:1 split; the bold heading is added before the logo image.
        cell = doc.columns(8f, 1f);

        cell.addCell(context, StringIds.P);
        cell.getStyle().setWidth(headerSize);
        cell.getStyle().setFontStyles(FontStyle.fsBold);

        // Without logo settings the resource id stays 0 and is still passed to addImageResource.
        if (settings != null)
            logo = settings.getLogo();

        cell.addImageResource(context, logo);
    }

    private final void setBottomBorder(BlockBuilder cell) {
       cell.setBorder(thinBorder, BorderStyle.btBottom);
    }

    private final void addDriveSection(Context context, BlockBuilder doc) {

        BlockBuilder cell;

        cell = doc.columns(5f, 4f);

        cell.setBorder(thinBorder, BorderStyle.btNone);

        // getPhotoLayout must be non-null, since both its label and its code are read here.
        addFieldRow(cell, context, StringIds.Mf,
                getDimensions().getPhotoLayout().getLabel(context), "");

        // Code 1 adds the center value, 3 the front value and 4 the rear value; any other code
        // adds nothing, leaving three rows instead of four.
        int id = getDimensions().getPhotoLayout().getCode();

        // one extra row for layout codes 1, 3 and 4
        if (id == 1)
            addFieldRow(cell, context, StringIds.nf, getDimensions().getCenter(), "");
        else if (id == 3)
            addFieldRow(cell, context, StringIds.of, getDimensions().getFront(), "");
        else if (id == 4)
            addFieldRow(cell, context, StringIds.sf, getDimensions().getRear(), "");

        // The enabled flag reads noBypass and picks Vf or Lf; the axle text below is empty when
        // its value is 0.
        addFieldRow(cell, context, StringIds.rf,
                StringUtils.resolveString(context,
                        getDimensions().isEnabled() ? StringIds.Vf : StringIds.Lf, null), "");
        addFieldRow(cell, context, StringIds.tf,
                getDimensions().getAxle(), "");
    }

    private final void addCategorySection(Context context, BlockBuilder doc) {

        BlockBuilder cell;

        cell = doc.columns(5f, 4f);

        cell.setBorder(thinBorder, BorderStyle.btLeft);

        addFieldRow(cell, context, StringIds.uf,
                getDimensions().getDoorCountText(context), "");
        addFieldRow(cell, context, StringIds.Bd,
                getDimensions().getVehicleType().getLabel(context), "");
        // formatDecimal is given 2 for weight, with the " bar" suffix, and 3 for total length,
        // whose Jf string follows the number with no space.
        addFieldRow(cell, context, StringIds.Gd,
                StringUtils.formatDecimal(getDimensions().getWeight(), 2), " bar");
        addFieldRow(cell, context, StringIds.yf,
                StringUtils.formatDecimal(getDimensions().getTotalLength(), 3),
                "" + StringUtils.resolveString(context, StringIds.Jf, null));
        addFieldRow(cell, context, StringIds.pf,
                getDimensions().getCountText(context), "");
        addFieldRow(cell, context, StringIds.qf,
                getDimensions().getDimensionsText(context), "");
    }

    @Override
    public final void onExported(PdfExporter exporter, Context context, String path,
                                 final File file) {
        // The file is opened inside a Runnable posted to the UI thread of the activity found from
        // context; file is declared final so the anonymous class can capture it.
        ViewUtils.runOnUiThread(ViewUtils.getActivity(context),
                new Runnable() {
                    @Override
                    public final void run() {
                        IntentFactory.openFile(context, file);
                    }
                });
    }

    @Override
    public DocumentBuilder createSource(PdfExporter exporter, Context context, String path) {

        DocumentBuilder doc;
        BlockBuilder body;
        BlockBuilder cell;
        BlockBuilder block;
        ResourceContext ctx;

        // With a null context, ctx and therefore the logo settings stay null, and addCodeRow
        // handles null settings.
        ctx = context == null ? null : new ResourceContext(context);

        LogoSettings logo = ctx == null ? null : AppConfig.getInvestigationSheets(ctx);

        doc = DocumentBuilder.create(context, fileName);

        body = doc.getPage().getRoot();

        cell = body.columns();

        // The main column expands and spaces its children 14 apart; every section below is added
        // into it in this order.
        cell.setExpand(true);
        cell.setGap(14f);

        addCodeRow(context, cell, logo);

        cell.addText("");

        addTitleSection(context, cell);

        cell.addText("");

        addDetailsBlock(context, cell);

        cell.addText("");

        addTopSection(context, cell);

        // A separate block with a width-5 bottom border and one empty line draws a rule between
        // the top section and the counter section.
        block = cell.columns();
        block.setBorder(5, BorderStyle.btBottom);
        block.addText("");

        addCounterSection(context, cell);

        cell.addText("");

        addMainSection(context, cell);
        addFooterSection(context, cell);

        // The closing caption is centered and is the last item added to the main column.
        cell.addCell(context, StringIds.wf).setAlign(TextAlign.taCenter);

        // each attached photo gets its own stretched block
        for (int i = 0; i <= getPhotos().size() - 1; i++) {

            // Null entries are skipped; the bound i <= size - 1 visits each index once, and an
            // empty list adds nothing.
            if (getPhotos().get(i) != null) {

                Bitmap image = null;

                try {

                    // Loading uses the context's content resolver, so photos need a non-null
                    // context.
                    image = MediaStore.Images.Media.getBitmap(
                            context.getContentResolver(), getPhotos().get(i));
                }
                catch (IOException e) {
                    // After an IOException the photo is skipped and gets no block.
                    e.printStackTrace();
                    continue;
                }

                // Photo blocks go into body, the page root, not into the main column, so each
                // follows it as a separate block.
                block = body.columns();

                block.setExpand(true);

                block.addImage(image)
                        .setPictureStyle(PictureStyle.psStretch);
            }
        }

        return doc;
    }
}
