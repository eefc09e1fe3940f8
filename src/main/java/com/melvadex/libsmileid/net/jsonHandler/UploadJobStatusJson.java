/*
 * Builds the JSON body of a job-status request. The nested Builder collects the ids, secret key
 * and timestamp, and build() passes them to the private constructor, which calls
 * createJsonObject() immediately. The mode flag decides which id is sent as job_id. The Builder
 * also offers getters for the secret key and timestamp, so a caller can read those back before
 * building.
 */
package com.melvadex.libsmileid.net.jsonHandler;

import com.melvadex.libsmileid.core.SIDNetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadJobStatusJson implements JsonBuilder {

    private static final String KEY_JSON_AUTH_TOKEN = "auth_token";
    private static final String KEY_JSON_TIMESTAMP = "timestamp";
    private static final String KEY_JSON_USER_ID = "user_id";
    private static final String KEY_JSON_JOB_ID = "job_id";
    private static final String KEY_PARTNER_ID = "partner_id";
    private static final String KEY_SEC_KEY = "sec_key";
    private final String jobId;
    private final String timeStamp;
    private final String secKey;
    private final String lastEnrolledJobId;
    private boolean isAuthenticationMode;
    private JSONObject jsonObject = new JSONObject();
    private final String userId;
    private final String smileClientId;
    private static final String KEY_JSON_SMILE_CLIENT_ID = "smile_client_id";

    /**
     * The parameter order differs from the field order, so a change to the call in build() must
     * keep the positions matched.
     */
    private UploadJobStatusJson(String userId, String smileClientId, String lastEnrolledJobId, String jobId, boolean isAuthenticationMode, String secKey, String timeStamp) throws JSONException {
        this.userId = userId;
        this.smileClientId = smileClientId;
        this.lastEnrolledJobId = lastEnrolledJobId;
        this.jobId = jobId;
        this.isAuthenticationMode = isAuthenticationMode;
        this.secKey = secKey;
        this.timeStamp = timeStamp;
        createJsonObject();
    }

    @Override
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public void createJsonObject() throws JSONException {
        // The auth token here is always the fixed "1"; no token can be supplied to this class.
        jsonObject.put(KEY_JSON_AUTH_TOKEN, "1");
        // Values the Builder never set are null, and org.json drops a key when given null, so
        // those keys are left out of the body rather than sent as null.
        jsonObject.put(KEY_JSON_USER_ID, userId);
        jsonObject.put(KEY_JSON_SMILE_CLIENT_ID, smileClientId);
        jsonObject.put(KEY_JSON_TIMESTAMP, timeStamp);
        jsonObject.put(KEY_SEC_KEY, secKey);
        // partner_id comes from a static constant on SIDNetworkRequest and not from the Builder.
        jsonObject.put(KEY_PARTNER_ID, SIDNetworkRequest.PARTNER_ID);
        // In authentication mode, job_id carries the last enrolled job id. Otherwise it carries
        // the current job id. For example, with jobId "J2", lastEnrolledJobId "J1" and
        // authentication mode on, the body sends "J1".
        if (isAuthenticationMode) {
            jsonObject.put(KEY_JSON_JOB_ID, lastEnrolledJobId);
        } else {
            jsonObject.put(KEY_JSON_JOB_ID, jobId);
        }
    }

    /**
     * put replaces any existing key of the same name, so job_id or auth_token can be overridden
     * after building.
     */
    public void add(String key, Object value) throws JSONException {
        jsonObject.put(key, value);
    }


    public static class Builder {

        private String userId;

        private String smileClientId;

        private String lastEnrolledJobId;

        private String jobId;

        private boolean isAuthenticationMode;

        private String secKey;

        private String timeStamp;


        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setSmileClientId(String smileClientId) {
            this.smileClientId = smileClientId;
            return this;
        }

        public Builder setLastEnrolledJobId(String lastEnrolledJobId) {
            this.lastEnrolledJobId = lastEnrolledJobId;
            return this;
        }

        public Builder setJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public Builder setIsAuthenticationMode(boolean isAuthenticationMode) {
            this.isAuthenticationMode = isAuthenticationMode;
            return this;
        }


        /**
         * Returns null when building the JSON throws, so callers must check the result.
         */
        public UploadJobStatusJson build() {
            try {
                return new UploadJobStatusJson(userId, smileClientId, lastEnrolledJobId, jobId, isAuthenticationMode ,secKey, timeStamp);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Reads back the value held by the Builder, whether or not build() has been called yet.
         */
        public String getSecKey() {
            return secKey;
        }

        public Builder setSecKey(String secKey) {
            this.secKey = secKey;
            return this;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public Builder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }
    }

}
