/*
 * Stores six frame options, each an enum constant, as integer codes and restores them from parsed
 * attributes. writeTo writes each constant's getCode() under a short key, and onNode turns the
 * integer from the matching attribute back into a constant through that enum's lookup. clear puts
 * every field back to its Undefined constant, which is also its initial value. Unlike onNode,
 * writeTo and clear are not final, so a subclass can change how the frame is written or reset.
 */
package app.print.layout;

import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlReader.Clearable;
import app.data.model.XmlUtil;
import app.model.DomWriter;
import app.heating.options.DeliveryAvailability;
import app.heating.options.FreezeproofState;
import app.heating.options.PlannedChoice;
import app.heating.options.SafetyValveType;
import app.heating.options.TreatmentType;
import app.heating.options.YesNoChoice;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FrameSettings implements DomWriter, ParserSettings, Clearable {

    /**
     * Each field starts at its enum's Undefined constant, so a frame that was never parsed still
     * writes a code for all six keys.
     */
    protected DeliveryAvailability edgeLine = DeliveryAvailability.sdelUndefined;
    protected PlannedChoice edgeLineStyle = PlannedChoice.sdelsUndefined;
    protected YesNoChoice fillPattern = YesNoChoice.sdfpUndefined;
    protected TreatmentType wrapType = TreatmentType.sdwtUndefined;
    protected FreezeproofState wrapGap = FreezeproofState.sdwgUndefined;
    protected SafetyValveType shadowStyle = SafetyValveType.sdssUndefined;

    @Override
    public void writeTo(Document doc, Node node) {
        XmlUtil.writeInt(doc, node, "el", edgeLine.getCode());
        XmlUtil.writeInt(doc, node, "els", edgeLineStyle.getCode());
        XmlUtil.writeInt(doc, node, "fp", fillPattern.getCode());
        // wg is read back with fromId and the others with fromIndex. Each must map the
        // getCode() value written here to the same constant.
        XmlUtil.writeInt(doc, node, "wt", wrapType.getCode());
        XmlUtil.writeInt(doc, node, "wg", wrapGap.getCode());
        XmlUtil.writeInt(doc, node, "ss", shadowStyle.getCode());
    }

    @Override
    public final boolean onNode(XmlReaderFactory pr, int i) {
        // Only attribute nodes are matched; for el, els, fp, wt, wg and ss the integer value is
        // converted and true is returned, while any other node or name returns false and leaves
        // the fields unchanged.
        if (pr.isAttributeAt(i)) {
            if (pr.isAttributeNamed("el")) {
                edgeLine = DeliveryAvailability.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("els")) {
                edgeLineStyle = PlannedChoice.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("fp")) {
                fillPattern = YesNoChoice.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("wt")) {
                wrapType = TreatmentType.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("wg")) {
                wrapGap = FreezeproofState.fromId(pr.currentAttribute().getIntValue());
                return true;
            }
            if (pr.isAttributeNamed("ss")) {
                shadowStyle = SafetyValveType.fromIndex(pr.currentAttribute().getIntValue());
                return true;
            }
        }
        return false;
    }

    @Override
    public void clear() {
        // clear restores the same constants the field initialisers use, so a cleared frame and a
        // freshly built one write identical codes.
        edgeLine = DeliveryAvailability.sdelUndefined;
        edgeLineStyle = PlannedChoice.sdelsUndefined;
        fillPattern = YesNoChoice.sdfpUndefined;
        wrapType = TreatmentType.sdwtUndefined;
        wrapGap = FreezeproofState.sdwgUndefined;
        shadowStyle = SafetyValveType.sdssUndefined;
    }

}
