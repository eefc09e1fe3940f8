/*
 * Room queries over NotificationDetailsModel rows, scoped by userId and optionally narrowed by
 * locId or notificationId. The latest-row lookups sort by created descending and take one row,
 * returning null when none exists. Inserts replace on conflict, and update and delete use the
 * entity's primary key.
 */
package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.belsavo.iclocker.pojo.NotificationDetailsModel;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface NotificationDao {

    /**
     * Newest first. Observers receive a fresh list after every change to the table.
     */
    @Query("SELECT * FROM NotificationDetailsModel WHERE userId=:userId ORDER BY created DESC")
    LiveData<List<NotificationDetailsModel>> fetchAllNotificationDetails(String userId);

    /**
     * Oldest first, the reverse of fetchAllNotificationDetails, returned once rather than
     * observed.
     */
    @Query("SELECT * FROM NotificationDetailsModel WHERE userId=:userId ORDER BY created")
    List<NotificationDetailsModel> fetchNotificationDetails(String userId);

    @Insert(onConflict = REPLACE)
    void insertNotificationDetails(NotificationDetailsModel NotificationDetailsModel);

    @Query("SELECT * FROM NotificationDetailsModel WHERE locId=:locId AND userId=:userId ORDER BY created DESC LIMIT 1")
    LiveData<NotificationDetailsModel> getSingleNotificationDetailsModel(String locId, String userId);

    /**
     * Finds the latest notification across all of the user's locations, unlike
     * getSingleNotificationDetails, which also filters by locId.
     */
    @Query("SELECT * FROM NotificationDetailsModel WHERE userId=:userId ORDER BY created DESC LIMIT 1")
    NotificationDetailsModel getLatestNotif(String userId);

    @Query("SELECT * FROM NotificationDetailsModel WHERE locId=:locId AND userId=:userId ORDER BY created DESC LIMIT 1")
    NotificationDetailsModel getSingleNotificationDetails(String locId, String userId);

    @Query("SELECT * FROM NotificationDetailsModel WHERE  notificationId=:notificationId")
    NotificationDetailsModel getSingleNotification(String notificationId);

    @Query("SELECT COUNT(*) FROM NotificationDetailsModel WHERE userId=:userId")
    int getNotificationDetailsModelCount(String userId);

    /**
     * Counts rows whose readStatus is false, that is, unread ones. A NULL readStatus is not
     * counted, since NOT NULL is NULL in SQL.
     */
    @Query("SELECT COUNT(*) FROM NotificationDetailsModel WHERE  userId=:userId and not readStatus")
    int getReadNotificationDetailsModelCount(String userId);

    @Update
    void updateRecord(NotificationDetailsModel NotificationDetailsModel);

    @Delete
    void deleteRecord(NotificationDetailsModel NotificationDetailsModel);

    /**
     * Clears every notification belonging to one user.
     */
    @Query("DELETE FROM NotificationDetailsModel WHERE userId=:userId")
    void deleteNotificationDetailsModelForUser(String userId);
}
