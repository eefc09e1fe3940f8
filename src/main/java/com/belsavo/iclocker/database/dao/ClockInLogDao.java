/*
 * Room data access for clock-in log rows, filtered by user and location and ordered by
 * timeOfAction. It offers inserts that replace conflicting rows, lookups of the latest row,
 * per-user deletion, listing and counting.
 */
package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.belsavo.iclocker.database.model.ClockInLog;

import java.util.List;

@Dao
public interface ClockInLogDao {

    /**
     * REPLACE deletes a stored row with the same primary key and inserts this one, so inserting an
     * existing log again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertClockInLog(ClockInLog clockInLog);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultipleClockInLogs(List<ClockInLog> clockInLogs);

    /**
     * Returns the latest log for that user at that location, or null when there is none. Because
     * it is synchronous, it must run off the main thread, since the builder does not allow
     * main-thread queries.
     */
    @Query("SELECT * FROM ClockInLog WHERE locationId=:locationId AND userId=:userId ORDER BY timeOfAction DESC LIMIT 1")
    ClockInLog getClockInLog(String locationId, String userId);

    /**
     * Runs the same query as getClockInLog but is observable. Room runs it again and emits
     * whenever the ClockInLog table changes, and it emits null when no row matches.
     */
    @Query("SELECT * FROM ClockInLog WHERE locationId=:locationId AND userId=:userId ORDER BY timeOfAction DESC LIMIT 1")
    LiveData<ClockInLog> getSingleClockInLog(String locationId, String userId);

    @Query("DELETE FROM ClockInLog WHERE userId=:userId")
    void deleteClockInLogForUser(String userId);

    @Delete
    void deleteRecord(ClockInLog clockInLog);

    @Update
    void updateRecord(ClockInLog clockInLog);

    /**
     * Rows come in no guaranteed order because the query has no ORDER BY.
     */
    @Query("SELECT * FROM ClockInLog WHERE userId=:userId")
    LiveData<List<ClockInLog>> fetchAllClockInLogs(String userId);

    /**
     * Returns at most the five latest logs for the user, newest first.
     */
    @Query("SELECT * FROM ClockInLog WHERE userId=:userId ORDER BY timeOfAction DESC LIMIT 5")
    List<ClockInLog> fetchFiveClockInLogs(String userId);

    /**
     * Returns 0 when the user has no logs.
     */
    @Query("SELECT COUNT(*) FROM ClockInLog WHERE userId=:userId")
    int getClockInLogCount(String userId);

}
