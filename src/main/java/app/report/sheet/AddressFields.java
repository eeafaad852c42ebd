/*
 * Exposes the inherited company record's string fields under address-style names, each getter and
 * setter pair reading and writing one inherited field with no checks. Only the city pair uses the
 * field of the same name; the rest cross over, for example postal code to email, street to fax and
 * country to name.
 */
package app.report.sheet;

import app.network.model.CompanyData;

public class AddressFields extends CompanyData {

    public String getCity() {
        return city;
    }

    public void setCity(String value) {
        city = value;
    }

    /**
     * From here on each pair addresses a differently named inherited field, so renaming or reusing
     * a base field silently changes what these accessors return.
     */
    public String getPostalCode() {
        return email;
    }

    public void setPostalCode(String value) {
        email = value;
    }

    public String getStreet() {
        return fax;
    }

    public void setStreet(String value) {
        fax = value;
    }

    public String getCountry() {
        return name;
    }

    public void setCountry(String value) {
        name = value;
    }

    public String getRegion() {
        return phone;
    }

    public void setRegion(String value) {
        phone = value;
    }

    public String getPhone() {
        return zipCode;
    }

    public void setPhone(String value) {
        zipCode = value;
    }

    public String getFax() {
        return street;
    }

    public void setFax(String value) {
        street = value;
    }

    public String getEmail() {
        return shortName;
    }

    public void setEmail(String value) {
        shortName = value;
    }

    public String getNote() {
        return town;
    }

    public void setNote(String value) {
        town = value;
    }
}
