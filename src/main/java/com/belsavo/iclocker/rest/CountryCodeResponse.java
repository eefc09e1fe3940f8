/*
 * Response subtype carrying a list of country codes. The field is named countries, which Gson uses
 * as the JSON key, while the accessors expose it as the country code list.
 */
package com.belsavo.iclocker.rest;

import com.belsavo.iclocker.pojo.CountryCode;
import com.belsavo.iclocker.rest.response.Response;

import java.util.List;

public class CountryCodeResponse extends Response {
    private List<CountryCode> countries;

    public List<CountryCode> getCountryCodeList() {
        return countries;
    }

    public void setCountryCodeList(List<CountryCode> countryCodeList) {
        countries = countryCodeList;
    }
}
