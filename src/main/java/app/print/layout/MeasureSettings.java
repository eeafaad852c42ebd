/*
 * Keeps a unit, an anchor, a width and a vertical alignment, writing the two enums as getCode()
 * integers, the anchor as an int and the width as a double. onNode reads attributes u, ua, wc and
 * v back and converts the enum codes with fromIndex. clear restores the initial Undefined
 * constants and zeros.
 */
package app.print.layout;

import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlReader.Clearable;
import app.data.model.XmlUtil;
import app.model.DomWriter;
import app.heating.options.BuildingType;
import app.heating.options.VacationMode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class MeasureSettings implements DomWriter, ParserSettings, Clearable {

    protected BuildingType unit = BuildingType.buUndefined;
    protected int unitAnchor = 0;
    protected double width = 0;
    protected VacationMode verticalAlign = VacationMode.bvUndefined;

    @Override
    public final void writeTo(Document doc, Node node) {
        XmlUtil.writeInt(doc, node, "u", unit.getCode());
        XmlUtil.writeInt(doc, node, "ua", unitAnchor);
        // The width goes out through writeDouble under wc and is read back with asDouble rather
        // than getIntValue, unlike every other value in this class.
        XmlUtil.writeDouble(doc, node, "wc", width);
        XmlUtil.writeInt(doc, node, "v", verticalAlign.getCode());
    }

    @Override
    public final boolean onNode(XmlReaderFactory pr, int i) {
        // Any node that is not an attribute, or an attribute outside u, ua, wc and v, returns
        // false and leaves the fields unchanged.
        if (pr.isAttributeAt(i)) {
            if (pr.isAttributeNamed("u")) {
                unit = BuildingType.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("ua")) {
                unitAnchor = pr.currentAttribute().getIntValue();
                return true;
            }
            if (pr.isAttributeNamed("wc")) {
                width = pr.currentAttribute().asDouble();
                return true;
            }
            if (pr.isAttributeNamed("v")) {
                verticalAlign = VacationMode.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
        }
        return false;
    }

    @Override
    public final void clear() {
        unit = BuildingType.buUndefined;
        unitAnchor = 0;
        width = 0;
        verticalAlign = VacationMode.bvUndefined;
    }

}
