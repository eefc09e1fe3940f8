/*
 * Holds one clock-in history entry from the server and copies it into a database History through
 * createDbHistory. The History id and time both come from the nested HistoryId, not from this
 * object's own time. Every other field except status is copied one-to-one, with clockInAddress
 * going to the History address. The fields have no setters, so an entry keeps whatever values it
 * was built with.
 */
package com.belsavo.iclocker.rest;

import com.belsavo.iclocker.database.model.History;

/**
 * One clock-in history entry as the API sends it. createDbHistory turns it into the stored
 * History.
 */
public class SingleHistory {

    /**
     * Null when the entry arrives without an id object, which is why createDbHistory checks it
     * before reading timestamp and time.
     */
    private HistoryId id;
    private String locationName;
    private boolean active;
    /**
     * Copied through setAddress, the only field whose History setter has a different name.
     */
    private String clockInAddress;
    private String orgId;
    private String authMode;
    private String clockInMode;
    private String deviceId;
    private String email;
    private long lastModified;
    private double latitude;
    private double longitude;
    private String locId;
    private String punctualityType;
    private String clockInLocationStatus;
    private String actionType;
    /**
     * Time of the action in epoch milliseconds.
     */
    private long time;
    /**
     * Not read by createDbHistory; only getStatus exposes it.
     */
    private String status;

    public HistoryId getId() {
        return id;
    }

    public String getLocationName() {
        return locationName;
    }

    public boolean isActive() {
        return active;
    }

    public String getClockInAddress() {
        return clockInAddress;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getAuthMode() {
        return authMode;
    }

    public String getClockInMode() {
        return clockInMode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    public long getLastModified() {
        return lastModified;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocId() {
        return locId;
    }

    public String getPunctualityType() {
        return punctualityType;
    }

    public String getClockInLocationStatus() {
        return clockInLocationStatus;
    }

    public String getActionType() {
        return actionType;
    }

    public long getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Same mapping as HistoryActivity.createHistory. Without an id, the History keeps id and
     * time at 0.
     */
    public History createDbHistory() {
        History hi = new History();
        if (id != null) {
            // Example: an id with timestamp 1500 and time 1200 gives a History with id 1500 and
            // time 1200.
            hi.setId(id.getTimestamp());
            hi.setTime(id.getTime());
        }
        hi.setLocationName(locationName);
        hi.setActive(active);
        hi.setAddress(clockInAddress);
        hi.setOrgId(orgId);
        hi.setAuthMode(authMode);
        hi.setClockInMode(clockInMode);
        hi.setDeviceId(deviceId);
        hi.setEmail(email);
        hi.setLastModified(lastModified);
        // Latitude and longitude are copied unchanged; a body without them leaves both at the
        // primitive default 0.0, and that value is stored too.
        hi.setLatitude(latitude);
        hi.setLocId(locId);
        hi.setLongitude(longitude);
        hi.setPunctualityType(punctualityType);
        hi.setClockInLocationStatus(clockInLocationStatus);
        hi.setActionType(actionType);
        return hi;
    }

    /**
     * The entry's id object: timestamp becomes the History id and time the History time.
     */
    public static class HistoryId {

        private long timestamp;
        private long time;

        public long getTimestamp() {
            return timestamp;
        }

        public long getTime() {
            return time;
        }
    }
}
