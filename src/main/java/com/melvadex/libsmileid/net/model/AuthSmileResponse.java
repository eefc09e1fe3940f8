/*
 * Turns the JSON text of an authentication reply into this object's fields. fromJsonString keeps
 * the raw text and lets setJobResponseValues read the top-level flag, timestamp, strings and the
 * two error arrays. It then hands the same parsed object to setPartnerParamsValues, which fills
 * the PartnerParams held here. The instance is filled in place and returned, so parsing into it
 * again replaces the single values but adds to the error lists.
 */
package com.melvadex.libsmileid.net.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvadex.libsmileid.model.PartnerParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthSmileResponse implements JsonResponse<AuthSmileResponse> {
    private boolean success;
    private List<String> errors = new ArrayList<>();
    private List<String> userErrors = new ArrayList<>();
    private long timestamp;
    private String secKey;
    private String callbackUrl;
    private String smileClientId;
    private PartnerParams partnerParams = new PartnerParams();
    private Map<String, String> additionalProperties = new HashMap<>();
    private String rawJsonString = "";

    public boolean isSuccess() {
        return success;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getUserErrors() {
        return userErrors;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSecKey() {
        return secKey;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getSmileClientId() {
        return smileClientId;
    }

    public PartnerParams getPartnerParams() {
        return partnerParams;
    }

    public Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    public String getRawJsonString() {
        return rawJsonString;
    }

    @Override
    public AuthSmileResponse fromJsonString(String jsonString) throws JSONException {

        // Null or empty text returns null and leaves every field as it was, so callers must check
        // the return value for null.
        if(TextUtils.isEmpty(jsonString)){
            return null;
        }

        // Stored before parsing, so malformed text that makes the JSONObject constructor throw is
        // still kept here.
        rawJsonString = jsonString;

        //read the response values, then the partner params values
        JSONObject jsonObject = setJobResponseValues(new JSONObject(jsonString));
        setPartnerParamsValues(jsonObject);

        return this;
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    private void setPartnerParamsValues(JSONObject jsonObject) throws JSONException {
        // getJSONObject throws when partner_params is absent or is not an object, so such a reply
        // fails fromJsonString after the top-level fields are already set.
        JSONObject partnerParamsJsonObj = jsonObject.getJSONObject("partner_params");

        if(partnerParamsJsonObj != null) {
            // optString yields an empty string and optInt yields 0 for missing keys.
            partnerParams.setUserId(partnerParamsJsonObj.optString("user_id"));
            partnerParams.setEnrolledJobId(partnerParamsJsonObj.optString("job_id"));
            partnerParams.setJobType(partnerParamsJsonObj.optInt("job_type"));
        }
    }

    @NonNull
    private JSONObject setJobResponseValues(JSONObject jsonObject) {
        // These opt getters do not throw: a missing key gives false, 0 or an empty string.
        success = jsonObject.optBoolean("success");
        timestamp = jsonObject.optLong("timestamp");
        secKey = jsonObject.optString("sec_key");
        callbackUrl = jsonObject.optString("callback_url");
        smileClientId = jsonObject.optString("smile_client_id");

        jsonArrayToList(errors, jsonObject.optJSONArray("errors"));
        jsonArrayToList(userErrors, jsonObject.optJSONArray("user_errors"));
        return jsonObject;
    }

    private void jsonArrayToList(List<String> list, JSONArray jsonArray) {
        if(jsonArray == null) return;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // String.valueOf keeps non-string items as text, e.g. the number 42 becomes "42";
                // an item that fails is printed and skipped while the loop goes on.
                list.add(String.valueOf(jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
