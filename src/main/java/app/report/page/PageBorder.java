/*
 * Exposes two inherited ImageSettings fields under border names: getOuterBorder and setOuterBorder
 * read and write imageCrop as an OptionAvailability, while getInnerBorder and setInnerBorder read
 * and write imageHorizontal as a ProductAvailability.
 */
package app.report.page;

import app.print.layout.ImageSettings;
import app.heating.options.OptionAvailability;
import app.heating.options.ProductAvailability;

public class PageBorder extends ImageSettings {
    public OptionAvailability getOuterBorder() {
        return imageCrop;
    }

    public ProductAvailability getInnerBorder() {
        return imageHorizontal;
    }

    public void setOuterBorder(OptionAvailability optionAvailability) {
        this.imageCrop = optionAvailability;
    }

    public void setInnerBorder(ProductAvailability productAvailability) {
        this.imageHorizontal = productAvailability;
    }
}
