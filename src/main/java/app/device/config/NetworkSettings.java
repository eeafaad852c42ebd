/*
 * Collects network details from device responses through two entry points. One handles plain
 * name/value pairs; the other handles result nodes identified by a text value and a primitive
 * flag. Each returns true only when it recognised and stored the item, so a caller can try other
 * matchers on false. Values land in protected fields for subclasses, and nothing here sends them
 * back.
 */
package app.device.config;

import app.contact.sync.XmlUtils;
import app.core.StringUtils;
import app.water.setup.NodeMatcher;
import app.water.setup.NodeValueMatcher;

import java.util.Date;

import org.w3c.dom.Node;

public abstract class NetworkSettings implements NodeValueMatcher, NodeMatcher {

    protected String firstHost = null;

    protected String secondHost = null;

    protected String model = null;

    protected int baseLinkTimeout = 0;

    protected boolean p1883Enabled = false;

    protected Date p1883Date = null;

    protected boolean p8883Enabled = false;

    protected Date p8883Date = null;

    @Override
    public final boolean matches(final Node rawItem, final String rawName, final String parsedValue) {
        // Both getMAC and the ci node write model, so whichever is matched last wins.
        if (rawName.equalsIgnoreCase("getMAC"))
            model = parsedValue;
        else if (rawName.equalsIgnoreCase("getBLT"))
            baseLinkTimeout = StringUtils.parseInt(parsedValue);
        else
            return false;
        return true;
    }

    @Override
    public final boolean matches(final boolean primitive, final String textValue, final Node resultItem) {
        // Primitive items carry their value as node text. The p1883 and p8883 pairs each store an
        // enabled flag plus a date read from the node.
        if (primitive) {
            if (textValue.equalsIgnoreCase("p1883"))
                p1883Enabled = StringUtils.parseBoolean(XmlUtils.getNodeText(resultItem));
            else if (textValue.equalsIgnoreCase("p1883rd"))
                p1883Date = XmlUtils.getDateFromNode(resultItem);
            else if (textValue.equalsIgnoreCase("p8883"))
                p8883Enabled = StringUtils.parseBoolean(XmlUtils.getNodeText(resultItem));
            else if (textValue.equalsIgnoreCase("p8883rd"))
                p8883Date = XmlUtils.getDateFromNode(resultItem);
            else
                return false;
            return true;
        } else if (textValue.equalsIgnoreCase("ci")) {
            firstHost = XmlUtils.getString(resultItem, "f", null);
            secondHost = XmlUtils.getString(resultItem, "b", null);
            model = XmlUtils.getString(resultItem, "m", null);
            return true;
        } else
            return false;
    }
}
