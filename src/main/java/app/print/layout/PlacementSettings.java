/*
 * Keeps two placement options as enum constants, written as getCode() integers under ph and pi and
 * read back through each enum's fromIndex; clear restores both Undefined constants. writeTo and
 * clear can be overridden, but onNode cannot.
 */
package app.print.layout;

import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlReader.Clearable;
import app.data.model.XmlUtil;
import app.model.DomWriter;
import app.heating.options.ConnectionAvailability;
import app.heating.options.HeatingSupplyAvailability;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PlacementSettings implements DomWriter, ParserSettings, Clearable {

    protected HeatingSupplyAvailability placement = HeatingSupplyAvailability.pshUndefined;
    protected ConnectionAvailability pictureIndex = ConnectionAvailability.pscUndefined;

    @Override
    public void writeTo(Document doc, Node node) {
        XmlUtil.writeInt(doc, node, "ph", placement.getCode());
        XmlUtil.writeInt(doc, node, "pi", pictureIndex.getCode());
    }

    @Override
    public final boolean onNode(XmlReaderFactory pr, int i) {
        // Attributes other than ph and pi, and all non-attribute nodes, return false and leave
        // both fields as they were.
        if (pr.isAttributeAt(i)) {
            if (pr.isAttributeNamed("ph")) {
                placement = HeatingSupplyAvailability.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("pi")) {
                pictureIndex = ConnectionAvailability.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
        }
        return false;
    }

    @Override
    public void clear() {
        // These are the same constants as the initial values, so a cleared object writes the same
        // codes as a new one.
        placement = HeatingSupplyAvailability.pshUndefined;
        pictureIndex = ConnectionAvailability.pscUndefined;
    }

}
