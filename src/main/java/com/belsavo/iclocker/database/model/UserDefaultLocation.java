/*
 * A plain Room row with five columns and no behaviour beyond its accessors. Nothing here checks
 * that the location belongs to the organization, or that dateUpdated is not earlier than
 * dateCreated.
 */
package com.belsavo.iclocker.database.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * The location and organization a user picked as default. userId is the key, so there is one row
 * per user. The dates are epoch milliseconds.
 */
@Entity
public class UserDefaultLocation {

    /**
     * Room makes this primary key column NOT NULL, so userId must be set before the row is
     * written.
     */
    @PrimaryKey
    @NonNull
    private String userId;
    private String organizationId;
    private String locationId;
    /**
     * Both dates start at 0 and read as the epoch itself until a setter fills them.
     */
    private long dateCreated;
    private long dateUpdated;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }
}
