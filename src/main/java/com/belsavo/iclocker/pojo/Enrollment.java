/*
 * Immutable holder for three enrollment identifiers, fixed in the constructor and read only
 * through getters, so an instance never changes after creation.
 */
package com.belsavo.iclocker.pojo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Enrollment {

    @SerializedName("smileId")
    private String smileId;

    @SerializedName("smileJobId")
    private String smileJobId;

    @SerializedName("userId")
    private String userId;

    public Enrollment(String smileId, String smileJobId, String userId) {
        this.smileId = smileId;
        this.smileJobId = smileJobId;
        this.userId = userId;
    }

    public String getSmileId() {
        return smileId;
    }

    public String getSmileJobId() {
        return smileJobId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Builds a fresh Gson on each call and returns the fields as a JSON object string, keyed
        // by the names given in the annotations.
        return new Gson().toJson(this);
    }
}
