/*
 * Keeps the library's persisted state in one SharedPreferences file named after the app's package,
 * reached through a lazily created singleton. Most public methods are typed getter/setter pairs
 * that hand a fixed key to the private helpers near the end. Every write opens its own editor and
 * commits with apply(), so the in-memory value changes at once and the disk write finishes later.
 * Reference ids are built from a stored device id, a stored client id and a tag, and each tag
 * stored as current is also added to a stored set of tags. Job responses are kept as raw JSON text
 * and rebuilt through a response object's fromJsonString.
 */
package com.melvadex.libsmileid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvadex.libsmileid.core.SIFileManager;
import com.melvadex.libsmileid.net.model.JsonResponse;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * One instance serves the whole process; the preferences file it opens is fixed by the first
 * Context passed to getInstance.
 */
public class AppData {

    /**
     * Unlike the private keys below, these two are public and package-qualified; KEY_TAG_LIST
     * holds a string set, and KEY_AUTH_SMILE_RESPONSE holds the raw JSON of a job response.
     */
    public static final String KEY_AUTH_SMILE_RESPONSE = "com.melvadex.libsmileid.utils.KEY_AUTH_SMILE_RESPONSE";
    public static final String KEY_TAG_LIST = "com.melvadex.libsmileid.utils.KEY_TAG_LIST";

    private static AppData INSTANCE;
    private Context mContext;

    private static final String KEY_CLIENT_ID = "key_client_id";
    private static final String KEY_DEVICE_ID = "key_device_id";
    private static final String KEY_REFERENCE_ID = "key_ref_id";
    private static final String KEY_SMILE_CLIENT_ID = "smile_client_id";
    private static final String KEY_JOB_ID = "job_id";
    private static final String KEY_LAST_ENROLL_JOB_ID = "last_enroll_job_id";

    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_PHONE_NUMBER = "userPhoneNumber";
    private static final String KEY_SELECTED_ID_TYPE = "id_type";
    private static final String KEY_ID_TAKEN = "com.melvadex.libsmileid.utils.KEY_ID_TAKEN";
    private static final String KEY_CURRENT_JOB_TYPE = "com.melvadex.libsmileid.utils.KEY_CURRENT_JOB_TYPE";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_COUNTRY_NAME = "countryName";
    private static final String KEY_COUNTRY_CODE = "countryCode";
    private static final String KEY_USER_LOCATION_COUNTRY = "userLocation";
    private static final String KEY_USER_TAG = "com.melvadex.libsmileid.utils.KEY_USER_TAG";

    private static final String KEY_FB_USER_ID = "fbUserId";
    private static final String KEY_FB_USER_FIRST_NAME = "fbFirstName";
    private static final String KEY_FB_USER_LAST_NAME = "fbLastName";
    private static final String KEY_FB_USER_GENDER = "fbGender";
    private static final String KEY_FB_USER_EMAIL = "fbPhoneNo";
    private static final String KEY_IS_FB_LOGGED_IN = "isFbLoggedIn";
    private static final String KEY_IS_OPT_LOGGED_IN = "isOptLoggedIn";
    private static final String KEY_IS_ID_PRESENT = "id_present";
    private static final String KEY_IS_ENROLLMENT_COMPLETED = "isEnrollmentCompleted";
    private static final String KEY_IS_VERIFY_PROCESS = "isVerified";
    private static final String KEY_SI_FOLDER_CLEARED = "com.melvadex.libsmileid.utils.KEY_SI_FOLDER_CLEARED";
    private static final String KEY_PACKAGE_INFORMATION = "com.melvadex.libsmileid.utils.KEY_SI_PACKAGE_INFORMATION";
    private static final String KEY_UPLOAD_COMPLETE = "com.melvadex.libsmileid.utils.KEY_UPLOAD_COMPLETE";

    /**
     * Values stored under KEY_CURRENT_JOB_TYPE; getCurrentJobType falls back to JOB_TYPE_AUTH when
     * nothing is stored.
     */
    public static final int JOB_TYPE_AUTH = 0;
    public static final int JOB_TYPE_ENROLL = 1;

    private SharedPreferences sharedPreferences;

    private AppData(Context context) {
        // The application context outlives any activity passed in, so the static instance keeps no
        // reference to a short-lived context.
        mContext = context.getApplicationContext();
        // The file name is the package name and the mode is MODE_PRIVATE, so any context of the
        // same app reaches the same file.
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static AppData getInstance(Context context) {
        // Only the first call's context is used; every later caller gets the same instance
        // whatever context it passes.
        if (INSTANCE == null) {
            INSTANCE = new AppData(context);
        }
        return INSTANCE;
    }

    /**
     * Helper method to build the createReferenceId string,
     * given the device and client id's as strings and the tag.
     *
     * @param deviceIDString   a string representation of the device's id
     * @param clientIdString   a string representation of the client's id
     * @param tag              the unique id associated with the data
     * @param defaultReference the reference returned in the event the deviceId or clientId values are non-numeric
     * @return a string containing a createReferenceId representation of the passed
     * values conforming to the D00_C000_T000 format
     */
    private String buildReferenceID(String deviceIDString, String clientIdString, String tag, String defaultReference) {
        // Both ids must parse as ints and are zero-padded to a minimum width, e.g. device "7",
        // client "5", tag "ab" gives D07_C005_Tab; a wider value such as client 1234 keeps all
        // four digits.
        try {
            int deviceID = Integer.parseInt(deviceIDString);
            int clientID = Integer.parseInt(clientIdString);
            deviceIDString = String.format("%02d", deviceID);
            clientIdString = String.format("%03d", clientID);
            return "D" + deviceIDString + "_C" + clientIdString + "_T" + tag;
        } catch (NumberFormatException e) {
            return defaultReference;
        }

    }

    /**
     * Stored device and client ids take precedence; the arguments are used only when nothing is
     * stored under those keys.
     */
    private String createReferenceId(String deviceId, String clientId, String tag, String defaultReference) {
        String deviceIDString = getDeviceID(deviceId);
        String clientIdString = getClientID(clientId);
        // The tag becomes the current tag and joins the tag list before the reference id is built,
        // so it is recorded even when the default reference is returned.
        setTag(tag);
        return buildReferenceID(deviceIDString, clientIdString, tag, defaultReference);
    }

    /**
     * Wrapper around the buildReferenceID helper, defaults to a device id of 10, and
     * a client id of 101
     *
     * @param tag the unique id associated with the data
     * @return the reference id, which is also stored as the current reference id
     */
    public String createReferenceId(String tag) {
        // Returned as is when a stored device or client id is non-numeric, so in that case the
        // reference carries no tag.
        String defaultReferenceId = "D10_C101_T";

        // With no stored ids this yields "D10_C101_T" plus the tag, e.g. tag "42" gives
        // D10_C101_T42.
        String referenceId = createReferenceId("10", "101", tag, defaultReferenceId);
        // Also stored as the current reference id, which getRefID reads back.
        setRefID(referenceId);

        return referenceId;
    }

    /**
     * Helper method to set all parts of a unique reference id
     *
     * @param deviceId         the string representation of an integer for the device's id
     * @param clientId         the string representation of an integer for the client's id
     * @param tag              the unique id associated with the data
     * @param defaultReference the reference returned in the event the deviceId or clientId values are non-numeric
     */
    private void setTag(String deviceId, String clientId, String tag, String defaultReference) {
        String deviceIDString = getDeviceID(deviceId);
        String clientIdString = getClientID(clientId);
        // A stored current tag takes precedence over the argument, so the passed tag only counts
        // when no tag is stored yet.
        tag = getCurrentTag(tag);
        // The reference id is stored first, then the chosen tag is stored again as current and
        // added to the tag list.
        setRefID(buildReferenceID(deviceIDString, clientIdString, tag, defaultReference));
        setTag(tag);
    }

    /**
     * Wrapper around the setTag helper
     *
     * @param tag the unique id associated with the data
     */
    public void assignTag(String tag) {
        // Concatenating with "" turns a null tag into the text "null".
        setTag("10", "101", tag + "", "D10_C101_T");
    }

    /**
     * Wrapper around assignTag, defaults to an empty tag
     */
    public void assignTag() {
        // With no stored tag and no stored ids, the reference becomes D10_C101_T with an empty tag
        // stored as current.
        assignTag("");
    }

    public void setDeviceID(String deviceID) {
        setString(KEY_DEVICE_ID, deviceID);
    }

    /**
     * Like every getter here that takes an argument, this returns the argument only when nothing
     * is stored under its key.
     */
    public String getDeviceID(String defaultDeviceId) {
        return getString(KEY_DEVICE_ID, defaultDeviceId);
    }

    public void setClientID(String clientID) {
        setString(KEY_CLIENT_ID, clientID);
    }

    public String getClientID(String defaultClientId) {
        return getString(KEY_CLIENT_ID, defaultClientId);
    }

    /**
     * The stored set is copied before adding and the copy is written back; adding a tag that is
     * already present leaves the set's contents unchanged but still rewrites it.
     */
    public void setTag(String referenceId) {
        setString(KEY_USER_TAG, referenceId);
        Set<String> tags = new HashSet<String>(getStringSet(KEY_TAG_LIST));
        tags.add(referenceId);
        setStringSet(KEY_TAG_LIST, tags);
    }


    public String getCurrentTag(String defaultTag) {
        return getString(KEY_USER_TAG, defaultTag);
    }


    public void setRefID(String referenceId) {
        setString(KEY_REFERENCE_ID, referenceId);
    }

    public String getRefID(String defaultRefId) {
        return getString(KEY_REFERENCE_ID, defaultRefId);
    }

    public void setSelectedIdType(String selectedIdType) {
        setString(KEY_SELECTED_ID_TYPE, selectedIdType);
    }

    public String getSelectedIdType(String defaultIdType) {
        return getString(KEY_SELECTED_ID_TYPE, defaultIdType);
    }

    public void setCountryName(String countryName) {
        setString(KEY_COUNTRY_NAME, countryName);
    }

    public String getCountryName(String defaultCountryName) {
        return getString(KEY_COUNTRY_NAME, defaultCountryName);
    }

    public void setCountryCode(String countryCode) {
        setString(KEY_COUNTRY_CODE, countryCode);
    }

    public String getCountryCode(String defaultCountryCode) {
        return getString(KEY_COUNTRY_CODE, defaultCountryCode);
    }

    public void setUserCountryLocation(String userLocation) {
        setString(KEY_USER_LOCATION_COUNTRY, userLocation);
    }

    public String getUserCountryLocation(String defaultUserLocation) {
        return getString(KEY_USER_LOCATION_COUNTRY, defaultUserLocation);
    }

    public void setUserId(String userId) {
        setString(KEY_USER_ID, userId);
    }

    public String getUserId(String defaultUserId) {
        return getString(KEY_USER_ID, defaultUserId);
    }

    public void setSmileClientId(String smileClientId) {
        setString(KEY_SMILE_CLIENT_ID, smileClientId);
    }

    public String getSmileClientId(String defaultSmileClientId) {
        return getString(KEY_SMILE_CLIENT_ID, defaultSmileClientId);
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        setString(KEY_USER_PHONE_NUMBER, userPhoneNumber);
    }

    public String getUserPhoneNumber(String defaultUserPhoneNumber) {
        return getString(KEY_USER_PHONE_NUMBER, defaultUserPhoneNumber);
    }

    public void setUserName(String userName) {
        setString(KEY_USER_NAME, userName);
    }

    public String getUserName(String defaultUserName) {
        return getString(KEY_USER_NAME, defaultUserName);
    }

    public void setIsVerifyProcess(boolean isVerifyProcess) {
        setBoolean(KEY_IS_VERIFY_PROCESS, isVerifyProcess);
    }

    public boolean getIsVerifyProcess(boolean defaultIsVerifyProcess) {
        return getBoolean(KEY_IS_VERIFY_PROCESS, defaultIsVerifyProcess);
    }

    public void setIsEnrollmentCompleted(boolean isEnrollmentCompleted) {
        setBoolean(KEY_IS_ENROLLMENT_COMPLETED, isEnrollmentCompleted);
    }

    public boolean getIsEnrollmentCompleted(boolean defaultenrollmentCompleted) {
        return getBoolean(KEY_IS_ENROLLMENT_COMPLETED, defaultenrollmentCompleted);
    }

    public void setLastEnrollJobId(String lastEnrollJobId) {
        setString(KEY_LAST_ENROLL_JOB_ID, lastEnrollJobId);
    }

    public String getLastEnrollJobId(String defaultLastEnrollJobId) {
        return getString(KEY_LAST_ENROLL_JOB_ID, defaultLastEnrollJobId);
    }

    public void setJobId(String jobId) {
        setString(KEY_JOB_ID, jobId);
    }

    public String getJobId(String defaultJobId) {
        return getString(KEY_JOB_ID, defaultJobId);
    }

    /*FB/INPUT User Details Start*/
    public void setFBUserId(String fbUserId) {
        setString(KEY_FB_USER_ID, fbUserId);
    }

    public String getFBUserId(String defaultFbUserId) {
        return getString(KEY_FB_USER_ID, defaultFbUserId);
    }

    public void setFBUserFirstName(String fbUserFirstName) {
        setString(KEY_FB_USER_FIRST_NAME, fbUserFirstName);
    }

    public String getFBUserFirstName(String defaultFbUserFirstName) {
        return getString(KEY_FB_USER_FIRST_NAME, defaultFbUserFirstName);
    }

    public void setFBUserLastName(String fbUserLastName) {
        setString(KEY_FB_USER_LAST_NAME, fbUserLastName);
    }

    public String getFBUserLastName(String defaultFbUserLastName) {
        return getString(KEY_FB_USER_LAST_NAME, defaultFbUserLastName);
    }

    public void setFBUserGender(String fbUserGender) {
        setString(KEY_FB_USER_GENDER, fbUserGender);
    }

    public String getFBUserGender(String defaultFbUserGender) {
        return getString(KEY_FB_USER_GENDER, defaultFbUserGender);
    }

    public void setFBUserEmail(String fbUserEmail) {
        setString(KEY_FB_USER_EMAIL, fbUserEmail);
    }

    public String getFBUserEmail(String defaultFbUserEmail) {
        return getString(KEY_FB_USER_EMAIL, defaultFbUserEmail);
    }

    public void setIsFBLoggedIn(boolean isFBLoggedIn) {
        setBoolean(KEY_IS_FB_LOGGED_IN, isFBLoggedIn);
    }

    public boolean getIsFBLoggedIn(boolean defaultFbLoginState) {
        return getBoolean(KEY_IS_FB_LOGGED_IN, defaultFbLoginState);
    }
    /*FB/INPUT User Details End*/

    public boolean taggedDataValid(String reference) {

        return false;
    }

    public void setIsOptLoggedIn(boolean isOptLoggedIn) {
        setBoolean(KEY_IS_OPT_LOGGED_IN, isOptLoggedIn);
    }

    public boolean getIsOptLoggedIn(boolean defaultOptLoginState) {
        return getBoolean(KEY_IS_OPT_LOGGED_IN, defaultOptLoginState);
    }

    public void setIsIDPresent(boolean isIDPresent) {
        setBoolean(KEY_IS_ID_PRESENT, isIDPresent);
    }

    public boolean getIsIDPresent(boolean defaultIDState) {
        return getBoolean(KEY_IS_ID_PRESENT, defaultIDState);
    }

    public boolean isIdTaken() {
        // Takes no default from the caller and reads false when nothing is stored.
        return getBoolean(KEY_ID_TAKEN, false);
    }

    public void setIdTaken(boolean idTaken) {
        setBoolean(KEY_ID_TAKEN, idTaken);
    }

    public int getCurrentJobType() {
        // Reads JOB_TYPE_AUTH when no job type has been stored.
        return getInt(KEY_CURRENT_JOB_TYPE, JOB_TYPE_AUTH);
    }

    public void setCurrentJobType(int jobType) {
        setInt(KEY_CURRENT_JOB_TYPE, jobType);
    }

    /**
     * Deleting the key makes later reads return the caller's default instead of a stale value.
     */
    private void remove(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    private String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    private void setString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private Set<String> getStringSet(String key) {
        // The first read of a missing set stores an empty one, so the key exists afterwards.
        if (!sharedPreferences.contains(key)) {
            setStringSet(key, new HashSet<String>());
        }
        return sharedPreferences.getStringSet(key, new HashSet<String>());
    }

    private void setStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    private int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    private void setInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    private void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean isSIFolderCleared() {
        // Reads and writes its key directly rather than through getBoolean and setBoolean, with
        // the same result.
        return sharedPreferences.getBoolean(KEY_SI_FOLDER_CLEARED, false);
    }

    public void setSIFolderCleared(boolean isFolderCleared) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_SI_FOLDER_CLEARED, isFolderCleared);
        editor.apply();
    }

    public void clearAll(Context context) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Removes every key in this preferences file, tags, ids and stored responses included, so
        // all getters fall back to their defaults afterwards.
        editor.clear();
        editor.apply();
    }

    public String getPackageInformation() {
        // Null when no package information has been stored.
        return getString(KEY_PACKAGE_INFORMATION, null);
    }

    public void setPackageInformation(String packageInformation) {
        setString(KEY_PACKAGE_INFORMATION, packageInformation);
    }

    public void setAuthSmileResponse(JsonResponse jobResponse) {
        // A null response deletes the stored JSON instead of storing an empty value.
        if (jobResponse != null) {
            setString(KEY_AUTH_SMILE_RESPONSE, jobResponse.getRawJsonString());
        } else {
            remove(KEY_AUTH_SMILE_RESPONSE);
        }
    }

    public <T extends JsonResponse> T getAuthSmileResponse(
            T jobResponse, String defaultAuthSmileResponse
    ) throws JSONException {
        // Reads the text stored under the key given as the second argument, or null when that key
        // holds nothing.
        String rawJsonString = getString(defaultAuthSmileResponse, null);
        // jobResponse only supplies the parser; the cast is unchecked, so the result has whatever
        // type fromJsonString returns.
        return (T) jobResponse.fromJsonString(rawJsonString);
    }

    public void clearJobResponse() {
        remove(KEY_AUTH_SMILE_RESPONSE);
    }

    /**
     * Removes the userId preference
     */
    public void removeUserId() {
        remove(KEY_USER_ID);
    }

    /**
     * Removes the last enrolled job id preference
     */
    public void removeLastEnrolledJobId() {
        remove(KEY_LAST_ENROLL_JOB_ID);
    }


    public void removeCurrentTag() {
        // Read before the key is removed, because afterwards only the empty default would come
        // back.
        String currentTag = getCurrentTag("");
        remove(KEY_USER_TAG);
        getStringSet(KEY_TAG_LIST).remove(currentTag);
    }

    public boolean removeTag(String tag) {
        return getStringSet(KEY_TAG_LIST).remove(tag);
    }

    public Set<String> getTags() {
        return getStringSet(KEY_TAG_LIST);
    }

    public void clearTags() {
        // The tag list is removed first, then deleteSIFolder runs on a new SIFileManager; any
        // exception from that is printed and swallowed, so the tag list stays cleared either way.
        remove(KEY_TAG_LIST);
        try {
            (new SIFileManager()).deleteSIFolder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeJobResponse() {
        // Same effect as clearJobResponse and as setAuthSmileResponse(null).
        remove(KEY_AUTH_SMILE_RESPONSE);
    }

    public void uploadComplete(boolean uploadComplete) {
        // Stores the flag that isUploadComplete reads, which reads false when nothing is stored.
        setBoolean(KEY_UPLOAD_COMPLETE, uploadComplete);
    }

    public boolean isUploadComplete() {
        return getBoolean(KEY_UPLOAD_COMPLETE, false);
    }
}
