/*
 * Reads a JSON reply carrying an upload URL, a job id and a reference id. fromJsonString keeps the
 * raw text, parses it and lets setUploadDataResponse copy those three values into this instance,
 * which it then returns.
 */
package com.melvadex.libsmileid.net.model.uploadData;

import android.text.TextUtils;

import com.melvadex.libsmileid.net.model.JsonResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDataResponse implements JsonResponse<UploadDataResponse> {
    private String uploadUrl;
    private String smileJobId;
    private CameraConfig cameraConfig;
    private String refId;
    private String rawJsonString = "";
    private Map<String, String> additionalProperties = new HashMap<>();

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getSmileJobId() {
        return smileJobId;
    }

    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    public String getRefId() {
        return refId;
    }

    public Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    public String getRawJsonString() {
        return rawJsonString;
    }

    @Override
    public UploadDataResponse fromJsonString(String jsonString) throws JSONException {
        // Null or empty text returns null without touching any field.
        if(TextUtils.isEmpty(jsonString)){
            return null;
        }
        // Set before parsing, so malformed text that makes the JSONObject constructor throw is
        // still stored.
        rawJsonString = jsonString;
        JSONObject jsonObject = new JSONObject(jsonString);
        setUploadDataResponse(jsonObject);
        return this;
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    private void setUploadDataResponse(JSONObject jsonObject) {
        // Missing keys give empty strings, not null.
        uploadUrl = jsonObject.optString("upload_url");
        smileJobId = jsonObject.optString("smile_job_id");
        refId = jsonObject.optString("ref_id");
    }
}
