/*
 * Maps person-style accessors onto the inherited customer record's string fields, one field per
 * getter and setter pair, with no checks. Only name uses the field of the same name; surname uses
 * phone, birth date zipCode, birth place street, title shortName and nationality town.
 */
package app.report.sheet;

import app.network.model.CustomerData;

public class PersonFields extends CustomerData {

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getSurname() {
        return phone;
    }

    public void setSurname(String value) {
        phone = value;
    }

    public String getBirthDate() {
        return zipCode;
    }

    public void setBirthDate(String value) {
        zipCode = value;
    }

    public String getBirthPlace() {
        return street;
    }

    public void setBirthPlace(String value) {
        street = value;
    }

    public String getTitle() {
        return shortName;
    }

    public void setTitle(String value) {
        shortName = value;
    }

    public String getNationality() {
        return town;
    }

    public void setNationality(String value) {
        town = value;
    }
}
