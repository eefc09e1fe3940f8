/*
 * Carries the outcome of one job to the enrolled or authenticated listeners; SIDNetworkRequest
 * fills it in when an upload-finished broadcast arrives.
 */
package com.melvadex.libsmileid.core;

import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.net.model.status.StatusResponse;

public class SIDResponse {
    /**
     * Defaults describe an unset response: not successful, confidence 0, empty tag and empty
     * partner params.
     */
    private PartnerParams partnerParams = new PartnerParams();
    private String resultText;
    private boolean success = false;
    private int confidenceValue = 0;
    private String tag = "";
    private StatusResponse statusResponse;

    public PartnerParams getPartnerParams() {
        return partnerParams;
    }

    /**
     * Setters other than setTag are package-private, so only code in this package fills in the
     * result.
     */
    void setPartnerParams(PartnerParams partnerParams) {
        this.partnerParams = partnerParams;
    }

    public boolean isSuccess() {
        return success;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    public int getConfidenceValue() {
        return confidenceValue;
    }

    void setConfidenceValue(int confidenceValue) {
        this.confidenceValue = confidenceValue;
    }

    public String getResultText() {
        return resultText;
    }

    void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public StatusResponse getStatusResponse() {
        return statusResponse;
    }

    void setStatusResponse(StatusResponse statusResponse) {
        this.statusResponse = statusResponse;
    }
}
