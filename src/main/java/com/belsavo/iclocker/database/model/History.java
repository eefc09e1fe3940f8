/*
 * Holds one attendance event as a Room row that can also be passed around as a Serializable
 * object. Each field maps to its own column, set and read through plain accessors, and only id is
 * unique since no index is declared. contains tests whether an equivalent record is already in a
 * list, comparing identity, time, location and action rather than every field. hasValidLocation
 * reads the stored status string against the LocationType enum, so the check follows the enum
 * constant's name and not its ordinal.
 */
package com.belsavo.iclocker.database.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.text.TextUtils;

import com.belsavo.iclocker.enums.LocationType;

import java.io.Serializable;
import java.util.List;

/**
 * One clock-in or clock-out from the user's history. id is the server's timestamp id, set by the
 * caller rather than generated. time is epoch milliseconds.
 */
@Entity
public class History implements Serializable {

    /**
     * Fixed so serialized copies stay readable after fields change; altering it makes
     * ObjectInputStream reject older streams with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    @PrimaryKey
    private long id;
    private long created;
    private boolean active;
    private long lastModified;
    private String email;
    private String orgId;
    private String locId;
    private String deviceId;
    private double latitude;
    private double longitude;
    private String authMode;
    private String address;
    private String punctualityType;
    private String locationName;
    private String clockInMode;
    private String actionType;
    /**
     * VALID or INVALID, the names of LocationType.
     */
    private String clockInLocationStatus;
    private boolean match;
    private long time;
    private String userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAuthMode() {
        return authMode;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPunctualityType() {
        return punctualityType;
    }

    public void setPunctualityType(String punctualityType) {
        this.punctualityType = punctualityType;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getClockInMode() {
        return clockInMode;
    }

    public void setClockInMode(String clockInMode) {
        this.clockInMode = clockInMode;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getClockInLocationStatus() {
        return clockInLocationStatus;
    }

    public void setClockInLocationStatus(String clockInLocationStatus) {
        this.clockInLocationStatus = clockInLocationStatus;
    }

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * True if the list already holds an entry for the same event: same id, time, location and
     * action type. Null entries are skipped.
     */
    public boolean contains(List<History> histories) {
        // A null list holds nothing, so the answer is false rather than a NullPointerException.
        if (histories == null) {
            return false;
        }
        for (History other : histories) {
            // id and time compare by value, while TextUtils.equals counts two null strings as
            // equal; so two entries with id 5, time 1000 and null locId and actionType match each
            // other, but a different actionType alone makes them differ.
            if (other != null && other.id == id && other.time == time
                    && TextUtils.equals(other.locId, locId)
                    && TextUtils.equals(other.actionType, actionType)) {
                // Stops at the first match; the rest of the list is not checked.
                return true;
            }
        }
        return false;
    }

    /**
     * True when the clock-in was made inside the location (status VALID, any case).
     */
    public boolean hasValidLocation() {
        // name() yields the constant name VALID; equalsIgnoreCase returns false for a null
        // argument, so a record with no status counts as invalid while "valid" counts as valid.
        return LocationType.VALID.name().equalsIgnoreCase(clockInLocationStatus);
    }
}
