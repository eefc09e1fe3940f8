/*
 * Mutable holder for the settings of one core request: a geo-info JSON string, partner parameters,
 * a tag, network request data, a job type, and flags for a new token, a retry and authentication
 * mode. It has no logic or validation; values are set one by one and read back as stored.
 */
package com.melvadex.libsmileid.core;

import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.model.SIDNetData;

public class CoreRequestData {
    private String geoInfoJson;
    private PartnerParams partnerParams;
    private String tag;
    /**
     * All three flags start false and the job type starts at 0 until a setter is called.
     */
    private boolean requestNewToken;
    private boolean retry;
    private SIDNetData networkRequestData;
    private boolean isAuthenticationMode;
    private int jobType;

    public String getGeoInfoJson() {
        return geoInfoJson;
    }

    public void setGeoInfoJson(String geoInfoJson) {
        this.geoInfoJson = geoInfoJson;
    }

    public PartnerParams getPartnerParams() {
        return partnerParams;
    }

    public void setPartnerParams(PartnerParams partnerParams) {
        this.partnerParams = partnerParams;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isRequestNewToken() {
        return requestNewToken;
    }

    public void setRequestNewToken(boolean requestNewToken) {
        this.requestNewToken = requestNewToken;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    /**
     * Uses an Is prefix, unlike the other setters, and pairs with the isAuthenticationMode()
     * getter below.
     */
    public void setIsAuthenticationMode(boolean authenticationMode) {
        isAuthenticationMode = authenticationMode;
    }

    public boolean isAuthenticationMode() {
        return isAuthenticationMode;
    }

    public SIDNetData getNetworkRequestData() {
        return networkRequestData;
    }

    public void setNetworkRequestData(SIDNetData networkRequestData) {
        this.networkRequestData = networkRequestData;
    }

    public int getJobType() {
        return jobType;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }
}
