/*
 * Stores four enum options plus a spacing and an indentation for a paragraph, writing the enums as
 * getCode() integers, spacing as a double and indentation as an int. onNode reads the matching
 * attributes back, and clear resets the enums to their Undefined constants and the numbers to
 * zero.
 */
package app.print.layout;

import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlReader.Clearable;
import app.data.model.XmlUtil;
import app.model.DomWriter;
import app.heating.options.PipeDiameter;
import app.heating.options.PipeMaterial;
import app.heating.options.Thickness;
import app.heating.options.WaterFilterType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ParagraphSettings implements DomWriter, ParserSettings, Clearable {

    protected PipeDiameter hyphenation = PipeDiameter.bhcUndefined;
    protected Thickness mergeStyle = Thickness.bmsUndefined;
    protected WaterFilterType wordFit = WaterFilterType.iwfUndefined;
    protected PipeMaterial paragraphMode = PipeMaterial.ipmUndefined;
    /**
     * There is no initialiser, so Java sets spacing to 0.0 and indentation to 0, the same values
     * clear assigns.
     */
    protected double spacing;
    protected int indentation;

    @Override
    public final void writeTo(Document doc, Node node) {
        XmlUtil.writeInt(doc, node, "hc", hyphenation.getCode());
        XmlUtil.writeInt(doc, node, "ms", mergeStyle.getCode());
        XmlUtil.writeInt(doc, node, "wf", wordFit.getCode());
        XmlUtil.writeInt(doc, node, "pm", paragraphMode.getCode());
        XmlUtil.writeDouble(doc, node, "sp", spacing);
        XmlUtil.writeInt(doc, node, "ia", indentation);
    }

    @Override
    public final boolean onNode(XmlReaderFactory pr, int i) {
        // Six attribute names are recognised; for example, sp with 1.5 sets spacing to 1.5 through
        // asDouble and returns true, while non-attribute nodes and other names return false.
        if (pr.isAttributeAt(i)) {
            if (pr.isAttributeNamed("hc")) {
                // hc is converted with fromCode while ms, wf and pm use fromIndex; whichever
                // lookup is used must accept the integer getCode() produced in writeTo for the
                // value to come back as the same constant.
                hyphenation = PipeDiameter.fromCode(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("ms")) {
                mergeStyle = Thickness.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("wf")) {
                wordFit = WaterFilterType.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("pm")) {
                paragraphMode = PipeMaterial.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("sp")) {
                spacing = pr.currentAttribute().asDouble();
                return true;
            }
            if (pr.isAttributeNamed("ia")) {
                indentation = pr.currentAttribute().getIntValue();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void clear() {
        hyphenation = PipeDiameter.bhcUndefined;
        mergeStyle = Thickness.bmsUndefined;
        wordFit = WaterFilterType.iwfUndefined;
        paragraphMode = PipeMaterial.ipmUndefined;
        spacing = 0;
        indentation = 0;
    }

}
