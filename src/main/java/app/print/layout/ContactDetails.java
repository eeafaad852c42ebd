/*
 * Holds nine text fields for one contact and moves them to and from XML. writeTo stores each field
 * under a short key, onNode reads attributes with the same keys back into the fields, and clear
 * resets every field to the empty string, which is also its starting value. All three methods are
 * final, so subclasses inherit the fields but cannot change this mapping.
 */
package app.print.layout;

import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlReader.Clearable;
import app.data.model.XmlUtil;
import app.model.DomWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ContactDetails implements DomWriter, ParserSettings, Clearable {

    protected String company = "", firstName = "", lastName = "", street = "",
            zip = "", town = "", phone = "", fax = "", email = "";

    @Override
    public final void writeTo(Document doc, Node node) {
        // The keys written here must stay identical to the names tested in onNode, or that field
        // is lost when the contact is read back; for example, street goes out under s and comes
        // back through the s branch.
        XmlUtil.writeString(doc, node, "c", company);
        XmlUtil.writeString(doc, node, "fn", firstName);
        XmlUtil.writeString(doc, node, "ln", lastName);
        XmlUtil.writeString(doc, node, "s", street);
        XmlUtil.writeString(doc, node, "z", zip);
        XmlUtil.writeString(doc, node, "t", town);
        XmlUtil.writeString(doc, node, "p", phone);
        XmlUtil.writeString(doc, node, "f", fax);
        XmlUtil.writeString(doc, node, "e", email);
    }

    @Override
    public final boolean onNode(XmlReaderFactory pr, int i) {
        // Only attribute events are handled; an element start, text or any other node at index i
        // falls through to return false.
        if (pr.isAttributeAt(i)) {
            // Names are compared in the same order writeTo uses, and the first match stores the
            // attribute's text and returns true at once; an attribute z with text 12345 passes the
            // four earlier checks and sets zip to "12345".
            if (pr.isAttributeNamed("c")) {
                company = pr.currentAttribute().toString();
                return true;
            }
            if (pr.isAttributeNamed("fn")) {
                firstName = pr.currentAttribute().toString();
                return true;
            }
            if (pr.isAttributeNamed("ln")) {
                lastName = pr.currentAttribute().toString();
                return true;
            }
            if (pr.isAttributeNamed("s")) {
                street = pr.currentAttribute().toString();
                return true;
            }
            if (pr.isAttributeNamed("z")) {
                zip = pr.currentAttribute().toString();
                return true;
            }
            if (pr.isAttributeNamed("t")) {
                town = pr.currentAttribute().toString();
                return true;
            }
            if (pr.isAttributeNamed("p")) {
                phone = pr.currentAttribute().toString();
                return true;
            }
            if (pr.isAttributeNamed("f")) {
                fax = pr.currentAttribute().toString();
                return true;
            }
            if (pr.isAttributeNamed("e")) {
                email = pr.currentAttribute().toString();
                return true;
            }
        }
        // Reached for non-attributes and for attribute names outside the nine keys, so all fields
        // keep their current values.
        return false;
    }

    @Override
    public final void clear() {
        company = "";
        firstName = "";
        lastName = "";
        street = "";
        zip = "";
        town = "";
        phone = "";
        fax = "";
        email = "";
    }

}
