/*
 * Reads an XML node's children into a list of PdClassInfo entries sized by the child count, and
 * finds an entry by class name, ignoring case.
 */
package app.chart.model;

import org.w3c.dom.Node;

import app.device.config.PdClassInfo;
import app.data.model.XmlUtil;

public final class XmlNodeList extends PdClassInfo.PdClassList {
    private XmlNodeList(int i) {
        super(i);
    }

    public static final XmlNodeList fromNode(Node node) {
        if (node == null) {
            return null;
        }
        int childCount = XmlUtil.getChildCount(node);
        // A node without children gives null rather than an empty list.
        if (childCount <= 0) {
            return null;
        }
        return XmlUtil.readInto(node, new XmlNodeList(childCount));
    }

    public final PdClassInfo findByName(String str) {
        for (PdClassInfo pdClassInfo : this) {
            // Returns the first match; str must not be null, because it is the receiver of
            // equalsIgnoreCase.
            if (str.equalsIgnoreCase(pdClassInfo.getPdClass())) {
                return pdClassInfo;
            }
        }
        return null;
    }
}
