package com.belsavo.iclocker.pojo;

/**
 * One country from the bundled countries list. Also makes a Gson round trip through the
 * "RESULT" extra of CountryCodeSelectorActivity.
 */
public class CountryCode {

    /**
     * Two-letter code such as "NG". It also names the flag asset, lower-cased.
     */
    private String countryCode;
    private String countryName;
    /**
     * Dialling code such as "234".
     */
    private String phoneCode;

    public CountryCode() {
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
