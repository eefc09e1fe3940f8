/*
 * Builds a JSON profile of a user: a verification flag, display name, user id, first and last
 * name, gender, email, phone number and country. The nested Builder collects these values, and
 * build() passes them to the private constructor, which calls createJsonObject() at once. Each
 * string is written under a fixed key, and org.json removes a key when given null, so any field
 * the Builder never set is left out of the result. add() can put extra keys afterwards.
 */
package com.melvadex.libsmileid.net.jsonHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoJson implements JsonBuilder {

    private static final String KEY_JSON_VERIFIED = "isVerifiedProcess";
    private static final String KEY_JSON_NAME = "name";
    private static final String KEY_JSON_FB_USER_ID = "fbUserID";
    private static final String KEY_JSON_FIRST_NAME = "firstName";
    private static final String KEY_JSON_LAST_NAME = "lastName";
    private static final String KEY_JSON_GENDER = "gender";
    private static final String KEY_JSON_EMAIL = "email";
    private static final String KEY_JSON_PHONE = "phone";
    private static final String KEY_JSON_COUNTRY_CODE = "countryCode";
    private static final String KEY_JSON_COUNTRY_NAME = "countryName";
    private JSONObject jsonObject = new JSONObject();

    private boolean isVerifyProcess;
    private String userName;
    private String fbUserId;
    private String fbUserFirstName;
    private String fbUserLastName;
    private String fbUserGender;
    private String fbUserEmail;
    private String fbUserPhoneNumber;
    private String countryCode;
    private String countryName;

    /**
     * All fields must be assigned before createJsonObject() runs, because that method reads every
     * one of them.
     */
    private UserInfoJson(boolean isVerifyProcess, String userName, String fbUserId, String fbUserFirstName, String fbUserLastName, String fbUserGender,
                         String fbUserEmail, String fbUserPhoneNumber, String countryCode, String countryName) throws JSONException {
        this.isVerifyProcess = isVerifyProcess;
        this.userName = userName;
        this.fbUserId = fbUserId;
        this.fbUserFirstName = fbUserFirstName;
        this.fbUserLastName = fbUserLastName;
        this.fbUserGender = fbUserGender;
        this.fbUserEmail = fbUserEmail;
        this.fbUserPhoneNumber = fbUserPhoneNumber;
        this.countryCode = countryCode;
        this.countryName = countryName;
        createJsonObject();
    }

    @Override
    public void createJsonObject() throws JSONException {
        // isVerifiedProcess is always present, since a boolean cannot be null; it defaults to
        // false when the Builder never sets it.
        jsonObject.put(KEY_JSON_VERIFIED, isVerifyProcess);
        // A null name leaves the name key out entirely instead of writing a JSON null.
        jsonObject.put(KEY_JSON_NAME, userName);
        jsonObject.put(KEY_JSON_FB_USER_ID, fbUserId);
        jsonObject.put(KEY_JSON_FIRST_NAME, fbUserFirstName);
        jsonObject.put(KEY_JSON_LAST_NAME, fbUserLastName);
        jsonObject.put(KEY_JSON_GENDER, fbUserGender);
        jsonObject.put(KEY_JSON_EMAIL, fbUserEmail);
        jsonObject.put(KEY_JSON_PHONE, fbUserPhoneNumber);
        // The plus is prepended to a set code, e.g. "234" becomes "+234". Pass the code without its own
        // plus.
        jsonObject.put(KEY_JSON_COUNTRY_CODE, countryCode == null ? null : "+" + countryCode);
        // The country name is written as given, with no prefix. For the code above, only null is
        // tested, so an empty code still produces a lone "+".
        jsonObject.put(KEY_JSON_COUNTRY_NAME, countryName);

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
     * Every field starts as null, or false for the flag, so setters that are never called leave
     * their keys out of the built JSON.
     */
    public static class Builder {

        private boolean isVerifyProcess;
        private String userName;
        private String fbUserId;
        private String fbUserFirstName;
        private String fbUserLastName;
        private String fbUserGender;
        private String fbUserEmail;
        private String fbUserPhoneNumber;
        private String countryCode;
        private String countryName;


        public Builder setIsVerifyProcess(boolean isVerifyProcess) {
            this.isVerifyProcess = isVerifyProcess;
            return this;
        }


        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }


        public Builder setFbUserId(String fbUserId) {
            this.fbUserId = fbUserId;
            return this;
        }


        public Builder setFbUserFirstName(String fbUserFirstName) {
            this.fbUserFirstName = fbUserFirstName;
            return this;

        }


        public Builder setFbUserLastName(String fbUserLastName) {
            this.fbUserLastName = fbUserLastName;
            return this;

        }


        public Builder setFbUserGender(String fbUserGender) {
            this.fbUserGender = fbUserGender;
            return this;

        }


        public Builder setFbUserEmail(String fbUserEmail) {
            this.fbUserEmail = fbUserEmail;
            return this;

        }


        public Builder setFbUserPhoneNumber(String fbUserPhoneNumber) {
            this.fbUserPhoneNumber = fbUserPhoneNumber;
            return this;

        }


        public Builder setCountryCode(String code) {
            this.countryCode = code;
            return this;

        }


        public Builder setCountryName(String name) {
            this.countryName = name;
            return this;

        }


        /**
         * Returns null when building the JSON throws, so callers must check the result.
         */
        public UserInfoJson build() {
            try {
                return new UserInfoJson(isVerifyProcess, userName, fbUserId, fbUserFirstName, fbUserLastName, fbUserGender, fbUserEmail, fbUserPhoneNumber, countryCode, countryName);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

}
