package com.melvadex.libsmileid.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Endpoint settings, the auth token and the extra auth headers used for partner requests.
 */
public class SIDNetData implements Parcelable {
    public static final Parcelable.Creator<SIDNetData> CREATOR = new Parcelable.Creator<SIDNetData>() {
        @Override
        public SIDNetData createFromParcel(Parcel in) {
            return new SIDNetData(in);
        }

        @Override
        public SIDNetData[] newArray(int size) {
            return new SIDNetData[size];
        }
    };
    private String authUrl, partnerUrl, partnerPort, lambdaUrl, sidAddress, sidPort, partnerKey;
    private Map<String, String> authRequestHeader;

    /**
     * Creating an instance clears the shared PartnerParams in SIDMetadata as a side effect.
     */
    public SIDNetData() {
        PartnerParams partnerParams = SIDMetadata.INSTANCE.getPartnerParams();
        partnerParams.clear();
        authRequestHeader = new HashMap<>();
    }

    /**
     * Reads the seven strings in writeToParcel's order. Auth headers are not parcelled, so a copy
     * starts with an empty header map.
     */
    private SIDNetData(Parcel in) {
        authRequestHeader = new HashMap<>();
        authUrl = in.readString();
        partnerUrl = in.readString();
        partnerPort = in.readString();
        lambdaUrl = in.readString();
        sidAddress = in.readString();
        sidPort = in.readString();
        partnerKey = in.readString();
    }

    /**
     * Returns Authentication URL of the partner.
     *
     * @return String authentication url of the partner
     */
    public String getAuthUrl() {
        return authUrl;
    }

    /**
     * Sets the authentication URL of the partner
     *
     * @param authUrl Authentication URL of the partner
     */
    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    /**
     * Returns partner retreival Url.
     *
     * @return String url of the partner
     */
    public String getPartnerUrl() {
        return partnerUrl;
    }

    /**
     * Sets the partner url
     *
     * @param partnerUrl URL of the partner
     */
    public void setPartnerUrl(String partnerUrl) {
        this.partnerUrl = partnerUrl;
    }

    /**
     * Returns partner port of the partner.
     *
     * @return String partner port of the partner
     */
    public String getPartnerPort() {
        return partnerPort;
    }

    /**
     * Sets the parameter partner SIDPort
     *
     * @param partnerPort SIDPort number of the partner
     */
    public void setPartnerPort(String partnerPort) {
        this.partnerPort = partnerPort;
    }

    /**
     * Returns the Lambda URL to upload the upload information
     *
     * @return String upload URL of the server
     */
    public String getLambdaUrl() {
        // lambdaUrl is a base and needs its trailing separator: a base of "base/" gives
        // "base/upload". If the base is unset, null is concatenated as the text "null".
        return lambdaUrl + "upload";
    }

    /**
     * Set the base Lambda URL to upload the upload information
     *
     * @param lambdaUrl String base URL of the server
     */
    public void setLambdaUrl(String lambdaUrl) {
        this.lambdaUrl = lambdaUrl;
    }

    /**
     * Returns the sidAddress of the server for retreiveling the results.
     *
     * @return String address of the server
     */
    public String getSidAddress() {
        return sidAddress;
    }

    /**
     * Sets the sidAddress of the server for retreiveling the results.
     *
     * @param sidAddress String address of the server
     */
    public void setSidAddress(String sidAddress) {
        this.sidAddress = sidAddress;
    }

    /**
     * Returns the sidPort of the server
     *
     * @return String of the server's port
     */
    public String getSidPort() {
        return sidPort;
    }

    /**
     * Sets the sidPort of the server
     *
     * @param sidPort String of the server's port
     */
    public void setSidPort(String sidPort) {
        this.sidPort = sidPort;
    }

    /**
     * Returns the server URL for status upload
     *
     * @return String URl of the server for status upload
     */
    public String getUploadUrl() {
        // Uses the same base as getLambdaUrl, with "job_status" appended.
        return lambdaUrl + "job_status";
    }

    /**
     * Returns Auth Token of partner
     *
     * @return String of the partner auth token
     */
    public String getAuthToken() {
        // The auth token lives in the partnerKey field.
        return partnerKey;
    }

    /**
     * Sets the auth Token of the partner
     *
     * @param authToken token for authentication
     */
    public void setAuthToken(String authToken) {
        this.partnerKey = authToken;
    }

    /**
     * Adds an additional header field required for authentication
     *
     * @param key   header key value
     * @param token hash signature to authenicate
     */
    public void addAuthHeader(String key, String token) {
        authRequestHeader.put(key, token);
    }

    /**
     * @param authKey authentication key
     */
    public void removeAuthHeader(String authKey) {
        authRequestHeader.remove(authKey);
    }

    /**
     * @return Map<String, String> of partner authenication headers
     */
    public Map<String, String> getAuthHeaders() {
        // Returns the live map, so a caller's edits change the headers directly.
        return authRequestHeader;
    }

    /**
     * Compares all seven strings and the header map. Headers do not survive parcelling, so a copy
     * equals its source only when the source had no headers.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SIDNetData sidNetData = (SIDNetData) o;

        if (authUrl != null ? !authUrl.equals(sidNetData.authUrl) : sidNetData.authUrl != null)
            return false;
        if (partnerUrl != null ? !partnerUrl.equals(sidNetData.partnerUrl) : sidNetData.partnerUrl != null)
            return false;
        if (partnerPort != null ? !partnerPort.equals(sidNetData.partnerPort) : sidNetData.partnerPort != null)
            return false;
        if (lambdaUrl != null ? !lambdaUrl.equals(sidNetData.lambdaUrl) : sidNetData.lambdaUrl != null)
            return false;
        if (sidAddress != null ? !sidAddress.equals(sidNetData.sidAddress) : sidNetData.sidAddress != null)
            return false;
        if (sidPort != null ? !sidPort.equals(sidNetData.sidPort) : sidNetData.sidPort != null)
            return false;
        if (partnerKey != null ? !partnerKey.equals(sidNetData.partnerKey) : sidNetData.partnerKey != null)
            return false;
        return authRequestHeader != null ? authRequestHeader.equals(sidNetData.authRequestHeader) : sidNetData.authRequestHeader == null;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31 multiplier over the same fields as equals; both methods must change
        // together.
        int result = authUrl != null ? authUrl.hashCode() : 0;
        result = 31 * result + (partnerUrl != null ? partnerUrl.hashCode() : 0);
        result = 31 * result + (partnerPort != null ? partnerPort.hashCode() : 0);
        result = 31 * result + (lambdaUrl != null ? lambdaUrl.hashCode() : 0);
        result = 31 * result + (sidAddress != null ? sidAddress.hashCode() : 0);
        result = 31 * result + (sidPort != null ? sidPort.hashCode() : 0);
        result = 31 * result + (partnerKey != null ? partnerKey.hashCode() : 0);
        result = 31 * result + (authRequestHeader != null ? authRequestHeader.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor; authRequestHeader is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authUrl);
        dest.writeString(partnerUrl);
        dest.writeString(partnerPort);
        dest.writeString(lambdaUrl);
        dest.writeString(sidAddress);
        dest.writeString(sidPort);
        dest.writeString(partnerKey);
    }
}
