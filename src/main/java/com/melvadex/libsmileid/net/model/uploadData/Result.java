/*
 * Holds a job result as strings, converting the final-result flag and the confidence value to a
 * boolean and a float when read. Unlike the status package's Result, it has public setters and is
 * not Parcelable.
 */
package com.melvadex.libsmileid.net.model.uploadData;

import android.text.TextUtils;

import com.melvadex.libsmileid.model.PartnerParams;

import java.util.HashMap;
import java.util.Map;

public class Result {

    private String resultText = "";
    private String resultType = "";
    private String smileJobID = "";
    private String jSONVersion = "";
    /**
     * Fields default to empty text and confidenceValue to "0", so a fresh instance reads as not
     * final with confidence 0.0.
     */
    private String isFinalResult = "";
    private PartnerParams partnerParams = new PartnerParams();
    private String confidenceValue = "0";
    private String isMachineResult = "";
    private Map<String, String> additionalProperties = new HashMap<>();

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getSmileJobID() {
        return smileJobID;
    }

    public void setSmileJobID(String smileJobID) {
        this.smileJobID = smileJobID;
    }

    public String getJSONVersion() {
        return jSONVersion;
    }

    public void setJSONVersion(String JSONVersion) {
        this.jSONVersion = JSONVersion;
    }

    public boolean getIsFinalResult() {
        // True only for the exact text "true".
        return "true".equals(isFinalResult);
    }

    public void setIsFinalResult(String isFinalResult) {
        this.isFinalResult = isFinalResult;
    }

    public PartnerParams getPartnerParams() {
        return partnerParams;
    }

    public void setPartnerParams(PartnerParams partnerParams) {
        this.partnerParams = partnerParams;
    }

    public float getConfidenceValue() {
        // Null or empty gives 0.0; other text goes through Float.parseFloat, e.g. "95.5" gives
        // 95.5f, and non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(confidenceValue) ? 0.0f : Float.parseFloat(confidenceValue);
    }

    public void setConfidenceValue(String confidenceValue) {
        this.confidenceValue = confidenceValue;
    }

    public String getIsMachineResult() {
        return isMachineResult;
    }

    public void setIsMachineResult(String isMachineResult) {
        this.isMachineResult = isMachineResult;
    }

    public Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperty(String key, String value) {
        // A repeated key replaces the earlier value.
        additionalProperties.put(key, value);
    }
}
