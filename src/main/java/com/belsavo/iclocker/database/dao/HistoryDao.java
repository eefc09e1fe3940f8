/*
 * Declares Room queries over the History table, mostly filtered by email. The LiveData variants
 * emit again when the table changes. Inserts replace on conflict, while update and delete match
 * the entity by primary key.
 */
package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.belsavo.iclocker.database.model.History;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface HistoryDao {

    @Query("SELECT * FROM History WHERE email=:email")
    LiveData<List<History>> fetchAllHistories(String email);


    /**
     * Returns up to ten rows for this email and location, ordered by ascending time, so the
     * earliest come first.
     */
    @Query("SELECT * FROM History WHERE email=:email AND locId=:locationId ORDER BY time LIMIT 10")
    LiveData<List<History>> fetchFiveLiveHistories(String email, String locationId);

    /**
     * There is no LIMIT, so this returns every row for the email, ordered by ascending time.
     */
    @Query("SELECT * FROM History WHERE email=:email ORDER BY time")
    List<History> fetchFiveHistories(String email);

    @Insert(onConflict = REPLACE)
    void insertMultipleHistories(List<History> histories);

    @Insert(onConflict = REPLACE)
    void insertHistory(History history);

    /**
     * Counts by userId, whereas the reads and the delete in this interface filter by email.
     */
    @Query("SELECT COUNT(*) FROM History WHERE userId=:userId")
    int getHistoryCount(String userId);

    @Update
    void updateRecord(History history);

    @Delete
    void deleteRecord(History history);

    @Query("DELETE FROM History WHERE email=:email")
    void deleteHistoryForUser(String email);

    /**
     * Returns null when nothing matches; if several rows match, only the first row read is
     * returned.
     */
    @Query("SELECT * FROM History WHERE orgId=:orgId AND userId=:userId")
    History getSingleHistory(String orgId, String userId);

}
