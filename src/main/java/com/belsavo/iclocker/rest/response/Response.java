package com.belsavo.iclocker.rest.response;

/**
 * Base of every API response. Gson fills code and description from the keys of the same name.
 */
public class Response {

    private int code;
    private String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
