/*
 * Holds eight integer layout measures, writes each under a one- or two-letter key, reads
 * attributes with those keys back unchanged, and resets all of them to zero in clear. All three
 * methods are final, so subclasses reuse this mapping as it stands and can only add behaviour of
 * their own.
 */
package app.print.layout;

import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlReader.Clearable;
import app.data.model.XmlUtil;
import app.model.DomWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class LayoutSettings implements DomWriter, ParserSettings, Clearable {

    /**
     * Every measure starts at 0, the same value clear writes, so an unparsed layout and a cleared
     * one serialise the same way.
     */
    protected int spacing = 0;
    protected int border = 0;
    protected int boxWidth = 0;
    protected int distance = 0;
    protected int wrapMargin = 0;
    protected int cellPadding = 0;
    protected int unitCount = 0;
    protected int offset = 0;

    @Override
    public final void writeTo(Document doc, Node node) {
        // Keys are single letters except wm for wrapMargin; onNode tests exactly these names, so
        // renaming one here without changing it there drops that value on reload.
        XmlUtil.writeInt(doc, node, "s", spacing);
        XmlUtil.writeInt(doc, node, "b", border);
        XmlUtil.writeInt(doc, node, "w", boxWidth);
        XmlUtil.writeInt(doc, node, "d", distance);
        XmlUtil.writeInt(doc, node, "wm", wrapMargin);
        XmlUtil.writeInt(doc, node, "c", cellPadding);
        XmlUtil.writeInt(doc, node, "u", unitCount);
        XmlUtil.writeInt(doc, node, "o", offset);
    }

    @Override
    public final boolean onNode(XmlReaderFactory pr, int i) {
        // Values are stored as parsed, with no range check; an attribute w with value 40 sets
        // boxWidth to 40 and returns true, while a name such as x falls through to false.
        if (pr.isAttributeAt(i)) {
            if (pr.isAttributeNamed("s")) {
                spacing = pr.currentAttribute().getIntValue();
                return true;
            }
            if (pr.isAttributeNamed("b")) {
                border = pr.currentAttribute().getIntValue();
                return true;
            }
            if (pr.isAttributeNamed("w")) {
                boxWidth = pr.currentAttribute().getIntValue();
                return true;
            }
            if (pr.isAttributeNamed("d")) {
                distance = pr.currentAttribute().getIntValue();
                return true;
            }
            if (pr.isAttributeNamed("wm")) {
                wrapMargin = pr.currentAttribute().getIntValue();
                return true;
            }
            if (pr.isAttributeNamed("c")) {
                cellPadding = pr.currentAttribute().getIntValue();
                return true;
            }
            if (pr.isAttributeNamed("u")) {
                unitCount = pr.currentAttribute().getIntValue();
                return true;
            }
            if (pr.isAttributeNamed("o")) {
                offset = pr.currentAttribute().getIntValue();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void clear() {
        spacing = 0;
        border = 0;
        boxWidth = 0;
        distance = 0;
        wrapMargin = 0;
        cellPadding = 0;
        unitCount = 0;
        offset = 0;
    }

}
