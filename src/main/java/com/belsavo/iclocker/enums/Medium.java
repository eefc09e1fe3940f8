package com.belsavo.iclocker.enums;

/**
 * Social sign-in providers. The title is sent as the "medium" field and read back with
 * valueOf, so it must stay equal to name().
 */
public enum Medium {

    GOOGLE;

    public String getTitle() {
        return name();
    }
}
