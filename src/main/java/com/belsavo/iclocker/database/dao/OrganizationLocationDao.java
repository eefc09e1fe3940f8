/*
 * Declares Room operations on OrganizationLocation rows, almost all limited to one userId. Inserts
 * replace rows on a key conflict, deletes and updates work either by entity or by filter, and
 * reads are either direct or LiveData that refreshes when the table changes.
 */
package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.belsavo.iclocker.database.model.OrganizationLocation;

import java.util.List;

@Dao
public interface OrganizationLocationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLocation(OrganizationLocation organizationLocation);
    @Delete
    void deleteRecord(OrganizationLocation organizationLocation);
    @Query("DELETE FROM OrganizationLocation WHERE userId=:userId AND locationId=:locationId")
    void deleteLocationForUserLoc(String userId, String locationId);
    @Query("SELECT * FROM OrganizationLocation WHERE userId=:userId")
    LiveData<List<OrganizationLocation>> fetchAllLocations(String userId);
    /**
     * Returns only the locationId column; a user with no rows gets an empty list.
     */
    @Query("SELECT locationId FROM OrganizationLocation WHERE userId=:userId")
    List<String> getUserLocationIds(String userId);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultipleLocations(List<OrganizationLocation> organizationLocations);
    @Update
    void updateRecord(OrganizationLocation organizationLocation);
    @Query("SELECT * FROM OrganizationLocation WHERE organizationId=:organizationId AND userId=:userId")
    LiveData<List<OrganizationLocation>> getOrganizationLocations(String organizationId, String userId);
    /**
     * Returns null when no row matches; if several rows match, only the first is used.
     */
    @Query("SELECT * FROM OrganizationLocation WHERE locationId=:locationId AND userId=:userId")
    OrganizationLocation getSingleLocation(String locationId, String userId);
    @Query("DELETE FROM OrganizationLocation WHERE userId=:userId")
    void deleteAllUserLocation(String userId);
    @Query("DELETE FROM OrganizationLocation WHERE userId=:userId AND organizationId=:orgId")
    void deleteLocationForUser(String userId, String orgId);
}
