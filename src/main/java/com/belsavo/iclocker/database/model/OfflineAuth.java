/*
 * Room entity for an offline authentication job, keyed by jobTag. It holds the user ids and job id
 * plus a clock-in request stored as a JSON string. getClockInRequestObject parses that string back
 * into a ClockInRequest with Gson, and toString serialises the whole entity.
 */
package com.belsavo.iclocker.database.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.belsavo.iclocker.rest.request.ClockInRequest;

/**
 * jobTag is the primary key and also has a unique index, so two rows can never share a tag.
 */
@Entity(indices = {@Index(value = "jobTag", unique = true)})
public class OfflineAuth {

    @PrimaryKey
    @NonNull
    private String jobTag;
    private String userId;
    private String smileUserId;

    private String smileJobId;

    // Kept as JSON text in a plain string column; setClockInRequest expects JSON that has already
    // been serialised.
    private String clockInRequest;

    @NonNull
    public String getJobTag() {
        return jobTag;
    }

    public void setJobTag(@NonNull String jobTag) {
        this.jobTag = jobTag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSmileUserId() {
        return smileUserId;
    }

    public void setSmileUserId(String smileUserId) {
        this.smileUserId = smileUserId;
    }

    public String getSmileJobId() {
        return smileJobId;
    }

    public void setSmileJobId(String smileJobId) {
        this.smileJobId = smileJobId;
    }

    public String getClockInRequest() {
        return clockInRequest;
    }

    public ClockInRequest getClockInRequestObject() {
        // A null field returns null without parsing; malformed JSON makes Gson throw instead.
        if (clockInRequest != null) {
            Gson gson = new Gson();
            return gson.fromJson(clockInRequest, ClockInRequest.class);
        }
        return null;
    }

    public void setClockInRequest(String clockInRequest) {
        this.clockInRequest = clockInRequest;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
