/*
 * Builds the JSON body of an authentication request from values gathered by the nested Builder.
 * The Builder's build() passes its fields to the private constructor, which stores them and then
 * calls createJsonObject(), so the object is complete by the time build() returns. After that,
 * add() can put extra keys on top. Authentication mode sets enrollment and id_present to false,
 * while enrollment mode sets enrollment to true and passes id_present through.
 */
package com.melvadex.libsmileid.net.jsonHandler;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSmileRequestJson implements JsonBuilder {

    private int jobType;
    private static final String KEY_JSON_JOB_TYPE = "job_type";
    private static final String KEY_JSON_USER_ID = "user_id";
    private static final String KEY_JSON_AUTH_TOKEN = "auth_token";
    private static final String KEY_JSON_TIMESTAMP = "timestamp";
    private static final String KEY_JSON_ENROLLMENT = "enrollment";
    private static final String KEY_JSON_ID_PRESENT = "id_present";
    private static final String KEY_JSON_UPDATE_ENROLLED_IMAGE = "update_enrolled_image";
    private boolean isAuthenticationMode;
    private JSONObject jsonObject = new JSONObject();
    private String userId;
    private final String mToken;
    private final boolean isIdPresent;
    private static final int JOB_TYPE_UPDATE_ENROLLED_IMAGE = 8;

    /**
     * Every field must be assigned before createJsonObject() runs, because that method reads them
     * all at once.
     */
    private AuthSmileRequestJson(int jobType, String userId, boolean isIdPresent, String token, boolean isAuthenticationMode) throws JSONException {
        this.jobType = jobType;
        this.isIdPresent = isIdPresent;
        this.userId = userId;
        this.isAuthenticationMode = isAuthenticationMode;
        mToken = token;
        createJsonObject();
    }

    @Override
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public void createJsonObject() throws JSONException {
        // Falls back to a placeholder token when none was supplied
        jsonObject.put(KEY_JSON_AUTH_TOKEN, TextUtils.isEmpty(mToken) ? "1" : mToken);
        if (isAuthenticationMode) {
            jsonObject.put(KEY_JSON_ENROLLMENT, false);
            jsonObject.put(KEY_JSON_ID_PRESENT, false);

        } else {
            jsonObject.put(KEY_JSON_ENROLLMENT, true);
            jsonObject.put(KEY_JSON_ID_PRESENT, isIdPresent);
        }
        // job_type is sent as a string and only when positive, so the Builder's default of 0
        // leaves the key out; a job type of 8 is sent as "8".
        if (jobType > 0)
            jsonObject.put(KEY_JSON_JOB_TYPE, String.valueOf(jobType));
        // A null or empty user id is replaced with "UNKNOWN", so user_id is always present in the
        // body.
        if (!TextUtils.isEmpty(userId))
            jsonObject.put(KEY_JSON_USER_ID, userId);
        else
            jsonObject.put(KEY_JSON_USER_ID, "UNKNOWN");
        // Only this job type adds update_enrolled_image, and it is sent as the string "true"
        // rather than a JSON boolean.
        if (jobType == JOB_TYPE_UPDATE_ENROLLED_IMAGE) {
            jsonObject.put(KEY_JSON_UPDATE_ENROLLED_IMAGE, String.valueOf(true));
        }
        // The timestamp is taken when the object is built, in milliseconds since the epoch, and is
        // stored as a number.
        jsonObject.put(KEY_JSON_TIMESTAMP, System.currentTimeMillis());
    }


    /**
     * put replaces any existing key of the same name, including keys written by
     * createJsonObject().
     */
    public void add(String key, Object value) throws JSONException {
        jsonObject.put(key, value);
    }

    public static class Builder {
        private int jobType;
        private String userId;
        private String mToken;
        private boolean isIdPresent;
        private boolean isAuthenticationMode;


        public Builder setJobType(int jobType) {
            this.jobType = jobType;
            return this;
        }


        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setJsonToken(String token) {
            this.mToken = token;
            return this;
        }


        public Builder setIsIdPresent(boolean isIdPresent) {
            this.isIdPresent = isIdPresent;
            return this;
        }

        public Builder setIsAuthenticationMode(boolean isAuthenticationMode) {
            this.isAuthenticationMode = isAuthenticationMode;
            return this;
        }


        /**
         * Returns null when building the JSON throws, so callers must check the result before
         * using it.
         */
        public AuthSmileRequestJson build() {
            try {
                return new AuthSmileRequestJson(jobType, userId, isIdPresent, mToken, isAuthenticationMode);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

}
