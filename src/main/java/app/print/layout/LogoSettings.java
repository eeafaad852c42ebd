package app.print.layout;

import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;

public final class LogoSettings implements ResourceFactory {

    private int logo = 0;

    public final int getLogo() {
        return logo;
    }

    @Override
    public final boolean onNode(XmlResourceReader pr, int i) {
        if (pr.isAttributeAt(i) && pr.isAttributeNamed("pdfLogo")) {
            // 9 is the resource type the logo reference must have. Without pdfLogo, logo keeps its
            // prior value.
            logo = pr.currentAttribute().getResourceIdOfType(9);
            return true;
        }

        return false;
    }

}
