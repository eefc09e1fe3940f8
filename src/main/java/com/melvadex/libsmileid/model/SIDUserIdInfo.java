/*
 * Collects a user's ID details as strings, plus free-form extra entries, and serialises them to
 * JSON with an "entered" flag. The flag compares a toString snapshot, taken at construction and at
 * each clear, with the current toString. Any setter or extra entry that changes the text makes the
 * flag true, and restoring the old values makes it false again. equals and hashCode cover the six
 * fields and the map but not the snapshot.
 */
package com.melvadex.libsmileid.model;

import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class SIDUserIdInfo implements InterchangeFormat {

    /**
     * JSON keys written by toJsonString for the fixed fields.
     */
    private static final String
            FIRST_NAME = "first_name",
            LAST_NAME = "last_name",
            MIDDLE_NAME = "middle_name",
            COUNTRY = "country",
            ID_TYPE = "id_type",
            ID_NUMBER = "id_number";

    private static final String ENTERED = "entered";
    public static final String SECTION_NAME = "id_info";
    /**
     * Fields start as empty strings so the snapshot and JSON hold "" rather than null; a null
     * passed to a setter makes JSONObject.put drop that key.
     */
    private String firstName = "", lastName = "", middleName = "", country = "", idType = "", idNumber = "";
    private Map<String, String> additionalEntries;

    public SIDUserIdInfo() throws Exception {
        this.additionalEntries = new HashMap<>();
        jsonObject = new JSONObject();
        // Baseline for dataEntered; it must be taken after every field is initialised.
        this.currentHash = toString();
    }

    /**
     * Holds the output of the latest toJsonString call; rebuilt by each call and by clear.
     */
    JSONObject jsonObject;
    /**
     * Despite its name, this is a toString snapshot, not a hash code.
     */
    private String currentHash;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    /**
     * @param name  key string value
     * @param value data and stored as value
     * @return instance of the input data builder
     */
    public SIDUserIdInfo additionalValue(String name, String value) {
        // A repeated name replaces the earlier value, and any change here counts as entered data.
        this.additionalEntries.put(name, value);
        return this;
    }

    /**
     * @param key map key value to be removed
     */
    public void removeAdditionalValue(String key) {
        additionalEntries.remove(key);
    }

    /**
     * @return JSON string of the userIdInformation
     * @throws JSONException in case of JSON error
     */
    @Override
    public String toJsonString() throws JSONException {
        jsonObject = new JSONObject();
        jsonObject.put(FIRST_NAME, firstName);
        jsonObject.put(LAST_NAME, lastName);
        jsonObject.put(MIDDLE_NAME, middleName);
        jsonObject.put(COUNTRY, country);
        jsonObject.put(ID_TYPE, idType);
        jsonObject.put(ID_NUMBER, idNumber);
        // Extra entries are written after the fixed fields, so an extra named "country" overwrites
        // the country value in the JSON.
        getMapContent();
        // Written last, so it overrides any extra entry named "entered"; the value is the string
        // "true" or "false".
        jsonObject.put(ENTERED, String.valueOf(dataEntered()));

        return String.valueOf(jsonObject);
    }

    private void getMapContent() throws JSONException {
        Set<String> keys = additionalEntries.keySet();
        for (String key : keys) {
            jsonObject.put(key, additionalEntries.get(key));
        }
    }

    @VisibleForTesting
    boolean dataEntered() {
        // Example: on a fresh instance, setFirstName("A") changes toString, so this returns true;
        // setFirstName("") restores the snapshot text, so it returns false.
        return !currentHash.equals(toString());
    }

    @Override
    public String toString() {
        return "SIDUserIdInfo{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", country='" + country + '\'' +
                ", idType='" + idType + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", additionalEntries=" + additionalEntries +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SIDUserIdInfo)) return false;
        SIDUserIdInfo that = (SIDUserIdInfo) o;
        // Two instances can be equal yet report different dataEntered results, because the
        // snapshot is not compared.
        return (firstName != null ? firstName.equals(that.firstName) : that.firstName == null) &&
                (lastName != null ? lastName.equals(that.lastName) : that.lastName == null) &&
                (middleName != null ? middleName.equals(that.middleName) : that.middleName == null) &&
                (country != null ? country.equals(that.country) : that.country == null) &&
                (idType != null ? idType.equals(that.idType) : that.idType == null) &&
                (idNumber != null ? idNumber.equals(that.idNumber) : that.idNumber == null) &&
                (additionalEntries != null ? additionalEntries.equals(that.additionalEntries) : that.additionalEntries == null);
    }

    @Override
    public int hashCode() {
        int result = firstName != null ? firstName.hashCode() : 0;
        result = 31 * result +  (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (middleName != null ? middleName.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (idType != null ? idType.hashCode() : 0);
        result = 31 * result + (idNumber != null ? idNumber.hashCode() : 0);
        result = 31 * result + (additionalEntries != null ? additionalEntries.hashCode() : 0);
        return result;
    }

    @Override
    public void clear() {
        this.jsonObject = new JSONObject();
        firstName = "";
        lastName = "";
        middleName = "";
        country = "";
        idType = "";
        idNumber = "";
        additionalEntries = new HashMap<>();
        // Must run after every field is reset, so dataEntered reads false until the next change.
        currentHash = toString();
    }

}
