package com.belsavo.iclocker.rest.request;

import com.belsavo.iclocker.enums.ActionType;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Body of the clock-in call. Also stored and passed around as its Gson JSON (see toString and
 * getClockInRequest), and put in intents as a Serializable.
 */
public class ClockInRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    private SecondLevelAuthMode authMode;
    private String email;
    private String locationId;
    private double longitude;
    private double latitude;
    private int confidenceLevel;
    private boolean match;
    private ClockInMode clockInMode;
    private long clockInTime;
    private long clockOutTime;
    private ActionType actionType;
    private String description;
    private String userId;

    /**
     * Set by generateJobId. Transient, so it is neither sent nor stored in the JSON.
     */
    private transient int jobId;

    public ClockInRequest() {
    }

    /**
     * Parses the JSON that toString produces. A null string gives null; malformed JSON throws
     * JsonSyntaxException.
     */
    public static ClockInRequest getClockInRequest(String json) {
        return new Gson().fromJson(json, ClockInRequest.class);
    }

    /**
     * Derives a non-negative job id from the user, location, action and clock-in time, so the
     * same request always gets the same id.
     */
    public int generateJobId() {
        jobId = 0x7fffffff & Arrays.hashCode(new Object[]{
                userId,
                email,
                locationId,
                actionType == null ? null : actionType.getName(),
                clockInTime
        });
        return jobId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAuthMode(SecondLevelAuthMode authMode) {
        this.authMode = authMode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setConfidenceLevel(int confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    public ClockInMode getClockInMode() {
        return clockInMode;
    }

    public void setClockInMode(ClockInMode clockInMode) {
        this.clockInMode = clockInMode;
    }

    public long getClockInTime() {
        return clockInTime;
    }

    public void setClockInTime(long clockInTime) {
        this.clockInTime = clockInTime;
    }

    public void setClockOutTime(long clockOutTime) {
        this.clockOutTime = clockOutTime;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Gson JSON of the request, readable by getClockInRequest.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Whether the face check ran online (with a Smile ID result) or is queued offline.
     */
    public enum ClockInMode {
        ONLINE("Online"),
        OFFLINE("Offline");

        private String displayName;

        ClockInMode(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public enum SecondLevelAuthMode {
        SELFIE
    }
}
