/*
 * Combines a note, three contacts and six settings sections into one record that writes itself to
 * a DOM node and rebuilds itself from parsed XML. The generic parameters let a subclass plug in
 * its own subclass of each section type, created through the abstract new... factory methods.
 * writeTo stores the note under key e and each section as a named child. onNode reads the e
 * attribute and passes each child element with a matching name to pr.parseElements, with that
 * section as the listener. clear empties the note and attachments and clears every section.
 */
package app.print.layout;

import android.net.Uri;

import app.data.model.XmlNodeWriter;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlReader.Clearable;
import app.data.model.XmlUtil;
import app.model.DomWriter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class OrderRecord<

        Person extends ContactDetails,
        Tappings extends LayoutSettings,
        Details extends MeasureSettings,
        IDetails extends ParagraphSettings,
        PDetails extends PlacementSettings,
        InDetails extends ImageSettings,
        SDetails extends FrameSettings>

        implements DomWriter,
        ParserSettings,
        Clearable {

    protected String note = "";
    protected boolean flag = false;
    protected final List<Uri> attachments = new ArrayList<>();

    /**
     * These initialisers run inside OrderRecord's constructor, before a concrete subclass has set
     * its own fields, so the factory methods must not rely on subclass state; customer, owner and
     * issuer each come from a separate newContact call.
     */
    protected final Person customer = newContact();
    protected final Person owner = newContact();
    protected final Person issuer = newContact();

    protected final Tappings tapSettings = newTapSettings();
    protected final Details billingDetails = newBillingDetails();
    protected final IDetails identityDetails = newIdentityDetails();
    protected final PDetails paymentDetails = newPaymentDetails();
    protected final InDetails incomingDetails = newIncomingDetails();
    protected final SDetails shippingDetails = newShippingDetails();

    @Override
    public final void writeTo(Document doc, Node node) {
        // The child names c, o, i, t, bd, id, pd, ind and sd must match the names onNode
        // dispatches on, or that section is skipped when the record is read back.
        XmlUtil.writeString(doc, node, "e", note);
        XmlNodeWriter.writeChild(doc, node, "c", customer);
        XmlNodeWriter.writeChild(doc, node, "o", owner);
        XmlNodeWriter.writeChild(doc, node, "i", issuer);
        XmlNodeWriter.writeChild(doc, node, "t", tapSettings);
        XmlNodeWriter.writeChild(doc, node, "bd", billingDetails);
        XmlNodeWriter.writeChild(doc, node, "id", identityDetails);
        XmlNodeWriter.writeChild(doc, node, "pd", paymentDetails);
        XmlNodeWriter.writeChild(doc, node, "ind", incomingDetails);
        XmlNodeWriter.writeChild(doc, node, "sd", shippingDetails);
    }

    protected OrderRecord() {
        super();
    }

    protected abstract Person newContact();

    protected abstract Tappings newTapSettings();

    protected abstract Details newBillingDetails();

    protected abstract IDetails newIdentityDetails();

    protected abstract PDetails newPaymentDetails();

    protected abstract InDetails newIncomingDetails();

    protected abstract SDetails newShippingDetails();

    @Override
    public final boolean onNode(XmlReaderFactory pr, int i) {
        // An attribute other than e returns false without touching note.
        if (pr.isAttributeAt(i)) {
            if (pr.isAttributeNamed("e")) {
                note = pr.currentAttribute().toString();
            } else {
                return false;
            }
            return true;
        }

        // child elements are handed on to the section they belong to
        if (pr.isNodeStartAt(i)) {
            XmlReaderFactory.ElementListener l;
            if (pr.isNodeNamed("c")) {
                l = customer;
            } else if (pr.isNodeNamed("o")) {
                l = owner;
            } else if (pr.isNodeNamed("i")) {
                l = issuer;
            } else if (pr.isNodeNamed("t")) {
                l = tapSettings;
            } else if (pr.isNodeNamed("bd")) {
                l = billingDetails;
            } else if (pr.isNodeNamed("id")) {
                l = identityDetails;
            } else if (pr.isNodeNamed("pd")) {
                l = paymentDetails;
            } else if (pr.isNodeNamed("ind")) {
                l = incomingDetails;
            } else if (pr.isNodeNamed("sd")) {
                l = shippingDetails;
            } else {
                return false;
            }
            // The matched section becomes the listener for parseElements; an unknown child name
            // has already returned false, so no parsing is started for it.
            pr.parseElements(l);
            return true;
        }

        return false;
    }

    @Override
    public final void clear() {
        note = "";
        // attachments and all sections are final fields, so each is emptied in place rather than
        // replaced.
        attachments.clear();
        customer.clear();
        owner.clear();
        issuer.clear();
        tapSettings.clear();
        billingDetails.clear();
        identityDetails.clear();
        paymentDetails.clear();
        incomingDetails.clear();
        shippingDetails.clear();
    }

}
