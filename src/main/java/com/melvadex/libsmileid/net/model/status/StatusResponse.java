/*
 * Parses the JSON reply of a job status check and can be passed between Android components as a
 * Parcelable. fromJsonString reads the top-level fields, then the optional result object into the
 * Result held here, then the optional PartnerParams object inside it. Unknown PartnerParams keys
 * are copied both into this response's additional properties and into the result's PartnerParams.
 * Flags such as job_complete are kept as text and turned into booleans only when read.
 */
package com.melvadex.libsmileid.net.model.status;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvadex.libsmileid.net.model.JsonResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponse implements Parcelable, JsonResponse<StatusResponse> {
    private boolean success;
    private List<String> errors = new ArrayList<>();
    private List<String> userErrors = new ArrayList<>();
    private long timestamp;
    private String signature;
    /**
     * Kept as text from optString, so a JSON boolean true and the string "true" both make
     * isJobComplete and isJobSuccess return true.
     */
    private String jobComplete;
    private String jobSuccess;
    private Result result = new Result();
    private String rawJsonString = "";
    private String error = "";
    private Map<String, String> additionalProperties = new HashMap<>();

    public StatusResponse() {
        super();
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getError() {
        return error;
    }

    public List<String> getUserErrors() {
        return userErrors;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isJobComplete() {
        return "true".equals(jobComplete);
    }

    public boolean isJobSuccess() {
        return "true".equals(jobSuccess);
    }

    public Result getResult() {
        return result;
    }

    public Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    public String getRawJsonString() {
        return rawJsonString;
    }

    @Override
    public StatusResponse fromJsonString(String jsonString) throws JSONException {

        // Null or empty text returns null and changes nothing.
        if(TextUtils.isEmpty(jsonString)){
            return null;
        }

        rawJsonString = jsonString;
        // The top-level parse runs first. A missing result object leaves result with its defaults,
        // and a missing PartnerParams object leaves the partner values untouched.
        JSONObject jsonObject = setStatusDataResponse(new JSONObject(jsonString));
        JSONObject resultJsonObject = setResultData(jsonObject.optJSONObject("result"));
        if (resultJsonObject != null) {
            // This key is capitalised, unlike partner_params in the authentication reply.
            JSONObject partnerParamsJsonObject = resultJsonObject.optJSONObject("PartnerParams");
            if (partnerParamsJsonObject != null) {
                setPartnerParamsData(partnerParamsJsonObject);
            }
        }
        return this;
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    private void setPartnerParamsData(@NonNull JSONObject partnerParams) {
        result.getPartnerParams().setUserId(partnerParams.optString("user_id"));
        result.getPartnerParams().setEnrolledJobId(partnerParams.optString("job_id"));
        result.getPartnerParams().setJobType(partnerParams.optInt("job_type"));

        // any other key is kept as an additional value
        Iterator<String> it = partnerParams.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Example: {"user_id":"u1","job_id":"j1","job_type":2,"tier":3} fills the three known
            // fields and stores tier as "3" in both maps; a repeated call overwrites a key's
            // earlier value.
            if (!key.equals("user_id") && !key.equals("job_id") && !key.equals("job_type")) {
                String value = partnerParams.optString(key);
                additionalProperties.put(key, value);
                result.getPartnerParams().additionalValue(key , value);
            }
        }
    }

    private JSONObject setResultData(JSONObject resultJsonObject) {
        if (resultJsonObject == null) {
            return null;
        }

        result.setResultText(resultJsonObject.optString("ResultText"));
        result.setResultType(resultJsonObject.optString("ResultType"));
        result.setSmileJobID(resultJsonObject.optString("SmileJobID"));
        result.setJSONVersion(resultJsonObject.optString("JSONVersion"));
        // IsFinalResult and ConfidenceValue go in as text; Result converts them only when its
        // getters are called.
        result.setIsFinalResult(resultJsonObject.optString("IsFinalResult"));

        result.setConfidenceValue(resultJsonObject.optString("ConfidenceValue"));
        result.setIsMachineResult(resultJsonObject.optString("IsMachineResult"));
        return resultJsonObject;
    }

    private JSONObject setStatusDataResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // Missing keys give an empty string, false or 0 rather than an exception.
        error = jsonObject.optString("error");
        success = jsonObject.optBoolean("success");
        timestamp = jsonObject.optLong("timestamp");
        signature = jsonObject.optString("signature");
        jobComplete = jsonObject.optString("job_complete");
        jobSuccess = jsonObject.optString("job_success");

        // Items are appended, so the lists grow if the same instance parses twice.
        jsonArrayToList(errors, jsonObject.optJSONArray("errors"));
        jsonArrayToList(userErrors, jsonObject.optJSONArray("user_errors"));
        return jsonObject;
    }

    private void jsonArrayToList(List<String> list, JSONArray jsonArray) {
        if(jsonArray == null) return;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Each item is stored as its text form; an item that cannot be read is printed and
                // skipped.
                list.add(String.valueOf(jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as one byte, 1 for true, and the constructor treats any non-zero
        // byte as true.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeStringList(errors);
        dest.writeStringList(userErrors);
        dest.writeLong(timestamp);
        dest.writeString(signature);
        dest.writeString(jobComplete);
        dest.writeString(jobSuccess);
        dest.writeParcelable(result, flags);
        dest.writeString(rawJsonString);
        dest.writeString(error);
        // The constructor must read these in the same order. rawJsonString travels too, so the
        // original text is still available after unparceling.
        dest.writeMap(additionalProperties);
    }

    private StatusResponse(Parcel in) {
        success = in.readByte() != 0;
        errors = in.createStringArrayList();
        userErrors = in.createStringArrayList();
        timestamp = in.readLong();
        signature = in.readString();
        jobComplete = in.readString();
        jobSuccess = in.readString();
        result = in.readParcelable(Result.class.getClassLoader());
        rawJsonString = in.readString();
        error = in.readString();
        // readMap fills the map created by the field initializer, which runs before this
        // constructor body.
        in.readMap(additionalProperties, String.class.getClassLoader());
    }

    public static final Creator<StatusResponse> CREATOR = new Creator<StatusResponse>() {
        @Override
        public StatusResponse createFromParcel(Parcel in) {
            return new StatusResponse(in);
        }

        @Override
        public StatusResponse[] newArray(int size) {
            return new StatusResponse[size];
        }
    };
}
