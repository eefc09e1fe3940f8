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

    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
