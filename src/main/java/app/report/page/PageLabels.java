package app.report.page;

import app.print.layout.ContactDetails;
import app.core.StringUtils;

public final class PageLabels extends ContactDetails {
    public final String getLabelA() {
        return company;
    }

    public final String getLabelF() {
        return email;
    }

    public final String getLabelE() {
        return fax;
    }

    public final String getLabelB() {
        return firstName;
    }

    public final String getLabelG() {
        return lastName;
    }

    public final String getLabelD() {
        return phone;
    }

    public final String getLabelI() {
        return zip;
    }

    public final String getLabelC() {
        return street;
    }

    public final String getLabelH() {
        return town;
    }

    /**
     * The setter stores the cleaned value rather than the raw argument, so reading it back may
     * differ from what was passed. The other eight setters follow the same pattern.
     */
    public final void setLabelA(String str) {
        company = StringUtils.clean(str);
    }

    public final void setLabelF(String str) {
        email = StringUtils.clean(str);
    }

    public final void setLabelE(String str) {
        fax = StringUtils.clean(str);
    }

    public final void setLabelB(String str) {
        firstName = StringUtils.clean(str);
    }

    public final void setLabelG(String str) {
        lastName = StringUtils.clean(str);
    }

    public final void setLabelD(String str) {
        phone = StringUtils.clean(str);
    }

    public final void setLabelI(String str) {
        zip = StringUtils.clean(str);
    }

    public final void setLabelC(String str) {
        street = StringUtils.clean(str);
    }

    public final void setLabelH(String str) {
        town = StringUtils.clean(str);
    }
}
