/*
 * Declares Room data access for the Organization table. It offers bulk and single inserts that
 * replace conflicting rows, per-record delete and update, a bulk delete scoped to one userId, and
 * reads scoped by userId that return either LiveData or one row.
 */
package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.belsavo.iclocker.database.model.Organization;

import java.util.List;

@Dao
public interface OrganizationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultipleOrganizations(List<Organization> organization);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrganization(Organization organization);

    @Delete
    void deleteRecord(Organization organization);

    @Query("DELETE FROM Organization WHERE userId=:userId")
    void deleteOrganizationForUser(String userId);

    @Update
    void updateRecord(Organization organization);

    /**
     * The LiveData re-emits the user's full list whenever the Organization table changes.
     */
    @Query("SELECT * FROM Organization WHERE userId=:userId")
    LiveData<List<Organization>> fetchAllOrganizations(String userId);

    @Query("SELECT * FROM Organization WHERE orgId=:orgId AND userId=:userId")
    Organization getSingleOrganization(String orgId, String userId);


}
