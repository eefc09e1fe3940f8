package com.melvadex.libsmileid.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to hold data provided by the partner client in order for it to be packaged for the
 * server. The client must generate the data for the user id, job id and job type, and also
 * should generate the additional data.
 */
public class PartnerParams implements Parcelable, InterchangeFormat {
    /**
     * Rebuilds instances from a Parcel, so the read order must match writeToParcel.
     */
    public static final Parcelable.Creator<PartnerParams> CREATOR
            = new Parcelable.Creator<PartnerParams>() {
        @Override
        public PartnerParams createFromParcel(Parcel in) {
            return new PartnerParams(in);
        }

        @Override
        public PartnerParams[] newArray(int size) {
            return new PartnerParams[size];
        }
    };
    private static final String USER_ID = "user_id";
    private static final String JOB_ID = "job_id";
    //JSONObject to hold all data
    private JSONObject jsonObject;
    private String userId = "", jobId = "";
    /**
     * -1 means no job type is set; clear restores it.
     */
    private int jobType = -1;
    private Map<String, String> addtionalValues;

    public PartnerParams() {
        this.jsonObject = new JSONObject();
        this.addtionalValues = new HashMap<>();
    }

    /**
     * Reads in writeToParcel's order: userId, jobId, jobType, pair count, then key/value pairs.
     * jsonObject is not parcelled, so a copy starts with it empty.
     */
    protected PartnerParams(Parcel in) {
        this.jsonObject = new JSONObject();
        addtionalValues = new HashMap<>();
        userId = in.readString();
        jobId = in.readString();
        jobType = in.readInt();
        // Pair count written by writeToParcel; a repeated key keeps the last value.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            addtionalValues.put(key, value);
        }
    }

    /**
     * Reads a map from a parcel holding an array of keys followed by a bundle of the values.
     *
     * @param parcel   parcel containing the serialized map
     * @param classtag class type expected in the map
     * @param <V>      class type expected in the map
     * @return Map read from the parcel with supports Parcelable type
     */
    public static <V extends Parcelable> Map<String, V> readMap(Parcel parcel, Class<? extends V> classtag) {
        Map<String, V> map = new HashMap<>();

        // A null parcel gives an empty map.
        if (parcel != null) {
            String[] keys = parcel.createStringArray();
            // The bundle uses classtag's class loader so its Parcelable values can be
            // unmarshalled.
            Bundle bundle = parcel.readBundle(classtag.getClassLoader());

            for (String key : keys) {
                // A key with no bundle entry maps to null, since Class.cast passes null through.
                map.put(key, (V) classtag.cast(bundle.getParcelable(key)));
            }
        }
        return map;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJobId() {
        return jobId;
    }

    /**
     * Same field as getJobId; the job ID and the enrolled job ID share storage.
     */
    public String getEnrolledJobId() {
        return jobId;
    }

    /**
     * Set a job ID for this PartnerParams.
     *
     * @param jobId an enrolled job ID
     */
    public void setEnrolledJobId(String jobId) {
        this.jobId = jobId;
    }

    public int getJobType() {
        return jobType;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public Map<String, String> getAddtionalValues() {
        // Returns the live map, so a caller's edits change what toJsonString and writeToParcel
        // produce.
        return addtionalValues;
    }

    /**
     * Adds an additional value to the partner data
     *
     * @param name  key value of the data
     * @param value data
     * @return self, which allows for the chaining of additional data entry
     */
    public PartnerParams additionalValue(String name, String value) {
        this.addtionalValues.put(name, value);
        return this;
    }

    /**
     * @param name key value to remove from the addtional values data
     */
    public void removeAdditionalValue(String name) {
        addtionalValues.remove(name);
    }

    /**
     * @return A JSON String of th class content
     * @throws JSONException in case of a JSON building error
     */
    @Override
    public String toJsonString() throws JSONException {
        // jobType is not written into the JSON.
        jsonObject = new JSONObject();
        jsonObject.put(USER_ID, userId);
        jsonObject.put(JOB_ID, jobId);
        // Additional values go in after user_id and job_id, so an additional key with either name
        // replaces them.
        getMapContent();

        return String.valueOf(jsonObject);
    }

    /**
     * Parses the Map contents and add them into the json object
     */
    private void getMapContent() throws JSONException {
        Set<String> keys = addtionalValues.keySet();
        for (String key : keys) {
            // With org.json, putting a null value removes the key instead of storing it.
            jsonObject.put(key, addtionalValues.get(key));
        }
    }

    /**
     * Clears all field in the class.
     */
    @Override
    public void clear() {
        userId = "";
        jobId = "";
        jobType = -1;
        // A new map replaces the old one, so a map taken earlier from getAddtionalValues no longer
        // belongs to this object.
        addtionalValues = new HashMap<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(jobId);
        dest.writeInt(jobType);

        // The count comes first so the Parcel constructor knows how many key/value pairs follow.
        dest.writeInt(addtionalValues.size());
        for (Map.Entry<String, String> entry : addtionalValues.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
