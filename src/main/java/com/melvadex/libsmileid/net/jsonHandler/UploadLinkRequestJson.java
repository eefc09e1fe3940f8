/*
 * Builds the JSON body of a request for an upload link. It takes the partner_params object from
 * the raw auth response, merges in any additional values from the supplied PartnerParams, and adds
 * the response's secret key, timestamp and callback URL. It also adds the retry flag, the device
 * model and a zip file name built from the reference id. The phone number and device id are kept
 * and returned by getters, but createJsonObject() does not write them. The Builder feeds the
 * private constructor, which builds the JSON immediately.
 */
package com.melvadex.libsmileid.net.jsonHandler;

import android.os.Build;

import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.net.model.AuthSmileResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLinkRequestJson implements JsonBuilder {

    public static final String KEY_JSON_SMILE_CLIENT_ID = "smile_client_id";
    public static final String SEC_KEY = "sec_key";
    public static final String IMEI = "imei";
    public static final String TIMESTAMP = "timestamp";
    public static final String RETRY = "retry";
    public static final String FILE_NAME = "file_name";
    public static final String PARTNER_PARAMS = "partner_params";
    public static final String CAMERA_NAME = "camera_name";
    public static final String MODEL_PARAMETERS = "model_parameters";
    public static final String CALLBACK_URL = "callback_url";
    public static final String PHONE_MAKE = "phoneMake";
    public static final String PHONE_MODEL = "phoneModel";
    public static final String PHONE_OS_VERSION = "phoneOSVersion";
    public static final String PHONE_NUM = "phoneNum";
    public static final String SMART_SELFIE_GRAY_SCALE = "SmartSelfieImagesGrayscale";
    private JSONObject jsonObject = new JSONObject();

    private String smileClientId;
    private String referenceID;
    private String phoneNumber;
    private String deviceId;
    private AuthSmileResponse authResponse;
    private PartnerParams partnerParams;
    private boolean retry;

    /**
     * authResponse must be non-null, because createJsonObject() reads it right away and would
     * throw a NullPointerException otherwise.
     */
    private UploadLinkRequestJson(String number, String referenceID, String dId,
                                  AuthSmileResponse authResponse, PartnerParams partnerParams, boolean retry, String smileClientId) throws JSONException {
        this.phoneNumber = number;
        this.referenceID = referenceID;
        this.deviceId = dId;
        this.authResponse = authResponse;
        this.partnerParams = partnerParams;
        this.retry = retry;
        this.smileClientId = smileClientId;
        createJsonObject();
    }


    @Override
    public void createJsonObject() throws JSONException {
        // The raw response is parsed again to get its partner_params. optJSONObject returns null
        // if that key is missing or not an object, and in that case the merge is skipped and
        // partner_params is left out of the body.
        JSONObject jsPartnerParam = new JSONObject(authResponse.getRawJsonString()).optJSONObject(PARTNER_PARAMS);
        // The additional values go into the object parsed from the response, so where both have
        // the same key, the value from PartnerParams wins.
        appendAdditionalValues(jsPartnerParam, partnerParams);
        JSONObject jsModelParameters = new JSONObject();
        // camera_name is the device model reported by Build.MODEL, placed inside a
        // model_parameters object.
        jsModelParameters.put(CAMERA_NAME, Build.MODEL);
        jsonObject.put(SEC_KEY, authResponse.getSecKey());
        // retry is sent as the string "true" or "false", not as a JSON boolean.
        jsonObject.put(RETRY, String.valueOf(retry));
        jsonObject.put(PARTNER_PARAMS, jsPartnerParam);
        jsonObject.put(TIMESTAMP, authResponse.getTimestamp());
        jsonObject.put(MODEL_PARAMETERS, jsModelParameters);
        // The file name is the reference id plus ".zip", so "abc123" becomes "abc123.zip". An
        // unset reference id gives "null.zip".
        jsonObject.put(FILE_NAME, referenceID + ".zip");
        jsonObject.put(KEY_JSON_SMILE_CLIENT_ID, smileClientId);
        jsonObject.put(CALLBACK_URL, authResponse.getCallbackUrl());
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getReferenceID() {
        return referenceID;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public void add(String Key, Object Value) throws JSONException {
        jsonObject.put(Key, Value);
    }


    /**
     * Does nothing if either argument is null. Otherwise each additional entry is written into the
     * partner params object, replacing any value already there under the same key.
     */
    private void appendAdditionalValues(JSONObject jsPartnerParam, PartnerParams partnerParams) throws JSONException {
        if (partnerParams != null && jsPartnerParam != null) {
            for (Map.Entry<String, String> keyValue : partnerParams.getAddtionalValues().entrySet()) {
                jsPartnerParam.put(keyValue.getKey(), keyValue.getValue());
            }
        }
    }

    public static class Builder {

        private String smileClientId;
        private String referenceID;
        private String phoneNumber;
        private String deviceId;
        private AuthSmileResponse authResponse;
        private PartnerParams partnerParams;
        private boolean retry;


        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setReferenceID(String referenceID) {
            this.referenceID = referenceID;
            return this;
        }


        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }


        public Builder setAuthResponse(AuthSmileResponse authResponse) {
            this.authResponse = authResponse;
            return this;
        }


        public Builder setPartnerParams(PartnerParams partnerParams) {
            this.partnerParams = partnerParams;
            return this;
        }

        public Builder setRetry(boolean retry) {
            this.retry = retry;
            return this;
        }

        public Builder setSmileClientId(String smileClientId) {
            this.smileClientId = smileClientId;
            return this;
        }

        /**
         * Returns null when building the JSON throws, so callers must check the result.
         */
        public UploadLinkRequestJson build() {
            try {
                return new UploadLinkRequestJson(phoneNumber, referenceID, deviceId, authResponse, partnerParams, retry, smileClientId);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
