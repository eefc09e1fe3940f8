/*
 * Holds an email address and device type fixed at construction; it has no getters. Both fields
 * carry @Expose, so a Gson set to serialize only exposed fields still includes them.
 */
package com.belsavo.iclocker.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gdpr {

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("deviceType")
    private String deviceType;

    public Gdpr(String email, String deviceType) {
        this.email = email;
        this.deviceType = deviceType;
    }
}
