/*
 * Gives the inherited object location's string fields code-style accessor names: code reads and
 * writes city, category zipCode, series street and number town, with no checks on the values.
 */
package app.report.sheet;

import app.network.model.ObjectLocation;

public class CodeFields extends ObjectLocation {

    public String getCode() {
        return city;
    }

    public void setCode(String value) {
        city = value;
    }

    public String getCategory() {
        return zipCode;
    }

    public void setCategory(String value) {
        zipCode = value;
    }

    public String getSeries() {
        return street;
    }

    public void setSeries(String value) {
        street = value;
    }

    public String getNumber() {
        return town;
    }

    public void setNumber(String value) {
        town = value;
    }
}
