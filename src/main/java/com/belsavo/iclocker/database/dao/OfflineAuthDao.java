/*
 * Saves, reads and removes OfflineAuth rows, looked up mostly by jobTag. All rows can be read
 * either observed as LiveData or once as a List. Inserts replace on conflict.
 */
package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.belsavo.iclocker.database.model.OfflineAuth;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface OfflineAuthDao {

    @Insert(onConflict = REPLACE)
    void insertOfflineAuthObject(OfflineAuth offlineAuth);

    @Delete
    void deleteOfflineAuthRecord(OfflineAuth offlineAuth);

    @Insert(onConflict = REPLACE)
    void insertMultipleOfflineAuthObjects(List<OfflineAuth> offlineAuths);

    @Query("SELECT * FROM OfflineAuth WHERE userId=:userId AND jobTag=:jobTag")
    LiveData<OfflineAuth> getSingleOfflineAuthObject(String userId, String jobTag);

    /**
     * Looks up by jobTag only and returns null if no row matches. If several rows share the tag,
     * the first is returned.
     */
    @Query("SELECT * FROM OfflineAuth WHERE jobTag=:jobTag")
    OfflineAuth getSavedAuthValues(String jobTag);

    /**
     * This overload takes no jobTag and returns every row as LiveData.
     */
    @Query("SELECT * FROM OfflineAuth")
    LiveData<List<OfflineAuth>> getSavedAuthValues();

    /**
     * Deletes by jobTag without needing the entity, unlike deleteOfflineAuthRecord, which matches
     * by primary key.
     */
    @Query("DELETE FROM OfflineAuth WHERE jobTag=:jobTag")
    void deleteSingleOfflineAuthRecord(String jobTag);

    @Query("SELECT * FROM OfflineAuth")
    List<OfflineAuth> getSavedAuthValuesList();

    @Update
    void updateOfflineAuthRecord(OfflineAuth offlineAuth);
}
