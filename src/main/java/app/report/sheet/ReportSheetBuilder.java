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
import app.document.text.TextBuilder;
import app.document.text.TextDocument;
import app.document.text.TextParagraph;

import de.zentedor.tools.ui.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the report sheet as a text document and opens the exported file. All sheet data lives on
 * this one shared instance, so every caller edits and prints the same data.
 */
public class ReportSheetBuilder extends NetworkObjectModel<PersonFields, CodeFields, AddressFields, VehicleMeasures, DimensionData, InspectionResults>
        implements ExportListener {

    private String fileName = null;

    /**
     * Two equal columns: drive data on the left, category data on the right. The category section
     * draws its own left border as the divider.
     */
    private final void addTopSection(Context context, TextBuilder doc) {

        TextBuilder cell;

        cell = doc.addRow(1f, 1f);

        cell.clearStyle();
        cell.setBorder(thinBorder, BorderStyle.btNone);

        addDriveSection(context, cell);
        addCategorySection(context, cell);
    }

    /**
     * The columns are weighted 7:1:1:1. After the label block is added, `cell` is rebound to a
     * nested block, so the later texts go inside it and not into the row.
     */
    private final void addCounterSection(Context context, TextBuilder doc) {

        TextParagraph block;
        TextBuilder cell;

        cell = doc.addRow(7f, 1f, 1f, 1f);

        cell.clearStyle();
        cell.setBorder(thickBorder, BorderStyle.btBottom);

        block = cell.addBlock();
        block.addText(context, StringIds.mf)
                .getStyle().setFont(FontStyle.fsBold);

        cell = cell.addBlock();
        cell.setSpacing(firstRow, rowSpacing);
        // isValid() returns a Boolean, so it is unboxed here. A null validity throws
        // NullPointerException.
        if (getStatus().isValid()) {

            // In the valid case this text is appended to the bold label block, not to the nested
            // block, and it is enlarged to size 30.
            block.addText(context, StringIds.cd)
                    .getStyle().setSize(30f);

            cell.addText(context, StringIds.Wf);
        }
        else
            cell.addText(context, StringIds.Lf);
    }

    /**
     * The left column is a date block framed on all sides. The right column holds the signature
     * labels.
     */
    private final void addFooterSection(Context context, TextBuilder doc) {

        TextBuilder cell;
        TextBuilder sub;

        cell = doc.addRow(1f, 1f);

        cell.clearStyle();
        cell.setBorder(thinBorder, BorderStyle.btNone);

        sub = cell.addBlock();
        sub.setBorder(thinBorder, BorderStyle.btAll);

        addDateSection(context, sub);
        addSignatureRow(context, cell);
    }

    private final void addDetailsBlock(Context context, TextBuilder doc) {

        TextBuilder cell;

        cell = doc.addRow(1f, 1f);

        cell.clearStyle();
        cell.setBorder(thinBorder, BorderStyle.btAll);

        addVehicleDetails(context, cell);
    }

    /**
     * The second label gets a left border so the two selection labels read as separate columns.
     */
    private final void addTypeRows(Context context, TextBuilder cell) {

        addSelectionRow(cell, BorderStyle.btNone, context, StringIds.Ef);
        addSelectionRow(cell, BorderStyle.btLeft, context, StringIds.Bf);
    }

    // person, company and object rows, interleaved in two columns
    private final void addVehicleDetails(Context context, TextBuilder cell) {

        // The `space` label is reused for three rows. Concatenated values are joined with a single
        // space, and a null field prints as "null" through string concatenation.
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
    private final void addSignatureRow(Context context, TextBuilder doc) {

        TextBuilder block;

        // The outer block only adds two blank lines above the frame.
        BorderStyle style = BorderStyle.btNone;

        block = doc.addBlock();

        block.setBorderStyle(style);

        block.addLine("");
        block.addLine("");

        block = block.addBlock();

        block.setBorderStyle(BorderStyle.btAll);

        // The parameter is rebound to the framed block, so the next block nests inside the frame
        // rather than beside it.
        doc = block;
        block = doc.addBlock();

        block.setBorderStyle(style);

        block.getStyle().setSize(subSize);
        block.setPadding(padding);
        block.setAlign(TextAlign.taCenter);

        block.addText(context, StringIds.Gf)
                .getStyle().setFont(FontStyle.fsBold);
        block.addText(context, StringIds.Hf)
                .getStyle().setFont(FontStyle.fsBold);
        block.addText(context, StringIds.If)
                .getStyle().setFont(FontStyle.fsBold);
    }

    private final void addMeasureSection(Context context, TextBuilder doc) {

        TextBuilder cell;

        // Each addFieldRow call fills a label and a value inside this 5:4 row.
        cell = doc.addRow(5f, 4f);

        cell.clearStyle();

        // toString() needs a non-null inspection value, or it throws NullPointerException.
        addFieldRow(cell, context, StringIds.Ff,
                getStatus().getInspection().toString(), "");
        addFieldRow(cell, context, StringIds.Uf,
                StringUtils.formatInt(getStatus().getScore()), " bar");
        addFieldRow(cell, context, StringIds.Kf,
                getStatus().getResult().toString(), "");
        addFieldRow(cell, context, StringIds.Nf,
                getStatus().getGrade().getLabel(context), "");
        // isPassed() and isApproved() return Boolean and are unboxed in the condition, so null
        // throws NullPointerException.
        addFieldRow(cell, context, StringIds.Of,
                StringUtils.resolveString(context, getStatus().isPassed()
                        ? StringIds.Vf : StringIds.Lf, null), "");
        addFieldRow(cell, context, StringIds.Df,
                StringUtils.resolveString(context, getStatus().isApproved()
                        ? StringIds.Vf : StringIds.Lf, null), "");
    }

    private final void addEquipmentSection(Context context, TextBuilder doc) {

        TextBuilder cell;

        cell = doc.addRow(5f, 4f);

        cell.clearStyle();
        // The left border separates this column from the measure column beside it in the main
        // section.
        cell.setBorderStyle(BorderStyle.btLeft);

        // The setters clamp these ints to 0 or more, so formatInt never receives a negative value
        // from them.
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
    private final void addFieldRow(TextBuilder cell, Context context, int label, String text,
                                   String units) {

        TextBuilder block;

        block = cell.addText(context, label);

        block.getStyle().setFont(FontStyle.fsBold);

        block = cell.addBlock();

        setBottomBorder(block);

        block.addLine(text + units);
    }

    // label and value in one row, both bold when requested
    private final void addRowItem(TextBuilder doc, Context context, int label, String text,
                                  boolean bold) {

        TextBuilder row;
        TextBuilder cell;

        row = doc.addRow(1f, 1f);

        setBottomBorder(row);

        if (bold) {

            cell = row.addText(context, label);

            cell.getStyle().setFont(FontStyle.fsBold);

            cell = row.addLine(text);

            cell.getStyle().setFont(FontStyle.fsBold);
        }
        else {

            row.addText(context, label);
            row.addLine(text);
        }
    }

    private final void addSelectionRow(TextBuilder cell, BorderStyle border, Context context,
                                   int label) {

        TextBuilder block;

        block = cell.addBlock();

        block.setBorderStyle(border);

        block.getStyle().setFont(FontStyle.fsBold);
        block.getStyle().setSize(labelSize);

        block.addText(context, label);
    }

    private final void addDateSection(Context context, TextBuilder doc) {

        // Uses the device's default time zone and locale at build time. The pattern gives a
        // two-digit year.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");

        TextBuilder cell;
        TextBuilder block;

        cell = doc.addRow(1f, 2f);

        cell.setBorder(thinBorder, BorderStyle.btNone);

        // Six empty lines leave vertical room above the timestamp and signature lines.
        cell.addLine("");
        cell.addLine("");
        cell.addLine("");
        cell.addLine("");
        cell.addLine("");
        cell.addLine("");

        block = cell.addBlock();

        setBottomBorder(block);

        block.addLine(sdf.format(cal.getTime()));

        // This empty block with only a bottom border leaves a blank line to write on.
        block = cell.addBlock();

        setBottomBorder(block);

        block.addLine("");

        // These labels come after both bordered blocks, so they sit beneath the lines.
        cell.addText(context, StringIds.re);
        cell.addText(context, StringIds.Qf);
    }

    private final void addTitleSection(Context context, TextBuilder doc) {

        TextParagraph block;
        TextBuilder cell;

        // Columns are weighted 9:11:20. The size set on the row applies to the bold label and the
        // bordered title value.
        cell = doc.addRow(9f, 11f, 20f);

        cell.clearStyle();
        cell.setBorder(thinBorder, BorderStyle.btNone);

        cell.getStyle().setSize(valueSize);

        block = cell.addText(context, StringIds.he);
        block.getStyle().setFont(FontStyle.fsBold);

        cell = cell.addBlock();
        setBottomBorder(cell);

        cell.addLine(getSheetTitle());
    }

    private final void addMainSection(Context context, TextBuilder doc) {

        TextBuilder cell;

        cell = doc.addRow(1f, 1f);

        cell.clearStyle();
        cell.setBorder(thinBorder, BorderStyle.btNone);

        addTypeRows(context, cell);
        addMeasureSection(context, cell);
        addEquipmentSection(context, cell);
    }

    /**
     * 5 is also passed as a literal for the separator border in createSource. Change both together
     * to keep those rules the same width.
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

    private ReportSheetBuilder() {
        super();
    }

    /**
     * Created lazily on the first call. Later calls return the same object.
     */
    public static final ReportSheetBuilder getInstance() {

        if (instance == null)
            instance = new ReportSheetBuilder();

        return instance;
    }

    /**
     * These overrides give the concrete types behind the six generic slots, which the typed
     * getters below return.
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

    /**
     * Returns the field itself, so changes made through this list show up in the next export.
     */
    public List<Uri> getPhotos() {
        return attachments;
    }

    public final void setSheetTitle(String value) {
        // The title is stored trimmed through StringUtils.trim.
        label = StringUtils.trim(value);
    }

    private final void addCodeRow(Context context, TextBuilder doc, LogoSettings settings) {

        TextBuilder cell;
        // Without logo settings, 0 is printed in the narrow column.
        int logo = 0;

        // Columns are weighted 8:1: the bold header text on the left, the logo number on the
        // right.
        cell = doc.addRow(8f, 1f);

        cell.addText(context, StringIds.P);
        cell.getStyle().setSize(headerSize);
        cell.getStyle().setFont(FontStyle.fsBold);

        if (settings != null)
            logo = settings.getLogo();

        cell.addNumber(context, logo);
    }

    private final void setBottomBorder(TextBuilder cell) {
       cell.setBorder(thinBorder, BorderStyle.btBottom);
    }

    private final void addDriveSection(Context context, TextBuilder doc) {

        TextBuilder cell;

        cell = doc.addRow(5f, 4f);

        cell.setBorder(thinBorder, BorderStyle.btNone);

        // getPhotoLayout() must be non-null, since both the label and the code are read from it.
        addFieldRow(cell, context, StringIds.Mf,
                getDimensions().getPhotoLayout().getLabel(context), "");

        // Any other layout code adds no extra row. The extra values print as empty text when they
        // are 0.
        int id = getDimensions().getPhotoLayout().getCode();

        // one extra row for layout codes 1, 3 and 4
        if (id == 1)
            addFieldRow(cell, context, StringIds.nf, getDimensions().getCenter(), "");
        else if (id == 3)
            addFieldRow(cell, context, StringIds.of, getDimensions().getFront(), "");
        else if (id == 4)
            addFieldRow(cell, context, StringIds.sf, getDimensions().getRear(), "");

        addFieldRow(cell, context, StringIds.rf,
                StringUtils.resolveString(context,
                        getDimensions().isEnabled() ? StringIds.Vf : StringIds.Lf, null), "");
        addFieldRow(cell, context, StringIds.tf,
                getDimensions().getAxle(), "");
    }

    private final void addCategorySection(Context context, TextBuilder doc) {

        TextBuilder cell;

        cell = doc.addRow(5f, 4f);

        cell.setBorder(thinBorder, BorderStyle.btLeft);

        addFieldRow(cell, context, StringIds.uf,
                getDimensions().getDoorCountText(context), "");
        addFieldRow(cell, context, StringIds.Bd,
                getDimensions().getVehicleType().getLabel(context), "");
        // Weight uses 2 decimals with " bar". Total length uses 3 decimals, and its unit string is
        // glued on without a space.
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

    /**
     * Opening the file is posted to the activity's UI thread. `file` is final so the anonymous
     * Runnable can capture it.
     */
    @Override
    public final void onExported(PdfExporter exporter, Context context, String path,
                                 final File file) {
        ViewUtils.runOnUiThread(ViewUtils.getActivity(context),
                new Runnable() {
                    @Override
                    public final void run() {
                        IntentFactory.openFile(context, file);
                    }
                });
    }

    @Override
    public TextDocument createSource(PdfExporter exporter, Context context, String path) {

        TextDocument doc;
        TextParagraph body;
        TextBuilder cell;
        TextBuilder block;
        ResourceContext ctx;

        // A null context gives null settings and logo 0. The photo loop still calls
        // context.getContentResolver(), so null only works when no non-null photo is attached.
        ctx = context == null ? null : new ResourceContext(context);

        LogoSettings logo = ctx == null ? null : AppConfig.getInvestigationSheets(ctx);

        doc = TextDocument.create(context, fileName);

        body = doc.getBody();

        cell = body.addBlock();

        cell.setFill(true);
        cell.setSize(14f);

        addCodeRow(context, cell, logo);

        cell.addLine("");

        addTitleSection(context, cell);

        cell.addLine("");

        addDetailsBlock(context, cell);

        cell.addLine("");

        addTopSection(context, cell);

        block = cell.addBlock();
        // This empty block with a thick bottom border draws a separator between the top section
        // and the counter row.
        block.setBorder(5, BorderStyle.btBottom);
        block.addLine("");

        addCounterSection(context, cell);

        body.addLine("");

        addMainSection(context, cell);
        addFooterSection(context, cell);

        block = cell.addText(context, StringIds.wf);
        block.setAlign(TextAlign.taCenter);

        // each attached photo gets its own stretched block
        for (int i = 0; i <= getPhotos().size() - 1; i++) {

            // Null entries are skipped and get no block.
            if (getPhotos().get(i) != null) {

                Bitmap image = null;

                try {

                    image = MediaStore.Images.Media.getBitmap(
                            context.getContentResolver(), getPhotos().get(i));
                }
                catch (IOException e) {
                    // After an IOException the image stays null, but the block and the addImage
                    // call still follow.
                    e.printStackTrace();
                }

                block = body.addBlock();

                block.setFill(true);

                block.addImage(image)
                        .setPictureStyle(PictureStyle.psStretch);
            }
        }

        return doc;
    }
}
