/*
 * Keeps two image options as enum constants, writes their getCode() values under ih and ic, reads
 * them back through each enum's fromIndex, and clear resets both to their Undefined constants.
 */
package app.print.layout;

import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlReader.Clearable;
import app.data.model.XmlUtil;
import app.model.DomWriter;
import app.heating.options.OptionAvailability;
import app.heating.options.ProductAvailability;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ImageSettings implements DomWriter, ParserSettings, Clearable {

    protected ProductAvailability imageHorizontal = ProductAvailability.ihUndefined;
    protected OptionAvailability imageCrop = OptionAvailability.icUndefined;

    @Override
    public final void writeTo(Document doc, Node node) {
        XmlUtil.writeInt(doc, node, "ih", imageHorizontal.getCode());
        XmlUtil.writeInt(doc, node, "ic", imageCrop.getCode());
    }

    @Override
    public final boolean onNode(XmlReaderFactory pr, int i) {
        // Only attributes named ih or ic are taken; each stores the converted constant and returns
        // true, while any other node or name returns false and changes nothing.
        if (pr.isAttributeAt(i)) {
            if (pr.isAttributeNamed("ih")) {
                imageHorizontal = ProductAvailability.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("ic")) {
                imageCrop = OptionAvailability.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
        }
        return false;
    }

    @Override
    public final void clear() {
        // These are the same constants as the field initialisers, so clearing returns the object
        // to its freshly built state.
        imageHorizontal = ProductAvailability.ihUndefined;
        imageCrop = OptionAvailability.icUndefined;
    }

}
