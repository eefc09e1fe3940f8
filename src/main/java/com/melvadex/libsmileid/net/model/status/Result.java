/*
 * Holds the result section of a job status reply as strings and converts some of them when they
 * are read. Its setters are package-private, so within this package StatusResponse fills it while
 * parsing, and code outside the package can only read it. It travels between Android components as
 * a Parcelable, with writeToParcel and the Parcel constructor sharing one field order.
 */
package com.melvadex.libsmileid.net.model.status;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvadex.libsmileid.model.PartnerParams;

import java.util.HashMap;
import java.util.Map;

public class Result implements Parcelable {

    private String resultText = "";
    private String resultType = "";
    private String smileJobID = "";
    private String jSONVersion = "";
    private String isFinalResult = "";
    private PartnerParams partnerParams = new PartnerParams();
    private String confidenceValue = "0";
    private String isMachineResult = "";
    private Map<String, String> additionalProperties = new HashMap<>();

    public Result(){
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side mixes up
     * the values. additionalProperties is not in the parcel, so after unparceling it holds only
     * the empty map from its initializer.
     */
    protected Result(Parcel in) {
        resultText = in.readString();
        resultType = in.readString();
        smileJobID = in.readString();
        jSONVersion = in.readString();
        isFinalResult = in.readString();
        partnerParams = in.readParcelable(PartnerParams.class.getClassLoader());
        confidenceValue = in.readString();
        isMachineResult = in.readString();
    }

    public String getResultText() {
        return resultText;
    }

    void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public String getResultType() {
        return resultType;
    }

    void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getSmileJobID() {
        return smileJobID;
    }

    void setSmileJobID(String smileJobID) {
        this.smileJobID = smileJobID;
    }

    public String getJSONVersion() {
        return jSONVersion;
    }

    void setJSONVersion(String JSONVersion) {
        this.jSONVersion = JSONVersion;
    }

    public boolean getIsFinalResult() {
        // Only the exact text "true" counts; "True", "1" or an empty value all give false.
        return "true".equals(isFinalResult);
    }

    void setIsFinalResult(String isFinalResult) {
        this.isFinalResult = isFinalResult;
    }

    public PartnerParams getPartnerParams() {
        return partnerParams;
    }

    void setPartnerParams(PartnerParams partnerParams) {
        this.partnerParams = partnerParams;
    }

    public float getConfidenceValue() {
        // Null or empty text gives 0.0; otherwise Float.parseFloat is used, e.g. "0.87" gives
        // 0.87f, and text that is not a number throws NumberFormatException.
        return TextUtils.isEmpty(confidenceValue) ? 0.0f : Float.parseFloat(confidenceValue);
    }

    void setConfidenceValue(String confidenceValue) {
        this.confidenceValue = confidenceValue;
    }

    public String getIsMachineResult() {
        return isMachineResult;
    }

    void setIsMachineResult(String isMachineResult) {
        this.isMachineResult = isMachineResult;
    }

    public Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    void setAdditionalProperty(String key, String value) {
        additionalProperties.put(key, value);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultText);
        dest.writeString(resultType);
        dest.writeString(smileJobID);
        dest.writeString(jSONVersion);
        dest.writeString(isFinalResult);
        // Written with the caller's flags and read back with PartnerParams' class loader in the
        // Parcel constructor.
        dest.writeParcelable(partnerParams, flags);
        dest.writeString(confidenceValue);
        dest.writeString(isMachineResult);
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
