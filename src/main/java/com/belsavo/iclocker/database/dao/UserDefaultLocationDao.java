/*
 * Declares Room operations on UserDefaultLocation, which ties a userId to a chosen locationId and
 * organizationId. A record is inserted with replace on conflict, changed either field by field for
 * a userId or as a whole entity, and read for one user or as LiveData of all rows.
 */
package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.belsavo.iclocker.database.model.UserDefaultLocation;

import java.util.List;

@Dao
public interface UserDefaultLocationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserDefaultLocation(UserDefaultLocation userDefaultLocation);
    /**
     * Updates every row with that userId and changes nothing if none exists. The argument order is
     * location, organization, then user.
     */
    @Query("UPDATE UserDefaultLocation SET locationId=:selectedLocationId, organizationId=:selectedOrgId  WHERE userId=:userId")
    void updateRecord(String selectedLocationId, String selectedOrgId, String userId);
    @Delete
    void deleteRecord(UserDefaultLocation userDefaultLocation);
    /**
     * Parameters bind by name, so listing locationId first does not affect the WHERE clause.
     */
    @Query("SELECT * FROM UserDefaultLocation WHERE userId=:userId AND locationId=:locationId")
    UserDefaultLocation getSingleUserOffline(String locationId, String userId);
    @Query("SELECT * FROM UserDefaultLocation WHERE userId=:userId")
    UserDefaultLocation getSingleUserDefaultLocation(String userId);
    @Query("SELECT * FROM UserDefaultLocation")
    LiveData<List<UserDefaultLocation>> getSavedUsersDefaultLocations();
    /**
     * REPLACE makes a unique-constraint conflict during the update replace the conflicting row
     * instead of aborting.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateRecord(UserDefaultLocation userDefaultLocation);
}
