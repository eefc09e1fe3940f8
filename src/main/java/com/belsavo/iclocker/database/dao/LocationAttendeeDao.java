/*
 * Room access for Attendee rows, filtered by locationId and email. The location list queries
 * return only rows whose active column is true, sorted by lastName. They come in a LiveData form
 * for observing and a plain List form for one-off reads. Inserts replace on conflict.
 */
package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.belsavo.iclocker.database.model.Attendee;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface LocationAttendeeDao {

    @Insert(onConflict = REPLACE)
    void insertLocationAttendee(Attendee Location);

    @Insert(onConflict = REPLACE)
    void insertMultipleLocationAttendees(List<Attendee> locations);

    /**
     * SQLite treats any nonzero active value as true, so only rows with a zero or NULL active are
     * left out.
     */
    @Query("SELECT * FROM Attendee WHERE locationId=:locationId AND active ORDER BY lastName")
    LiveData<List<Attendee>> getLocationAttendees(String locationId);

    @Query("SELECT * FROM Attendee WHERE email=:email AND locationId=:locationId")
    LiveData<Attendee> getSingleLocationAttendee(String email, String locationId);

    /**
     * Matches on email alone, across all locations. If several rows match, only the first is
     * returned.
     */
    @Query("SELECT * FROM Attendee WHERE email=:email")
    Attendee getSingleAttendee(String email);

    @Query("SELECT * FROM Attendee WHERE locationId=:locationId AND active ORDER BY lastName")
    List<Attendee> getLocationAttendeeList(String locationId);

    /**
     * Changes every Attendee row with this email, in every location, without loading the entities.
     */
    @Query("UPDATE Attendee SET userImage=:attendeeImage, mainImage=:isMainImage WHERE email=:email")
    void updateAttendeeImage(String attendeeImage, String email, boolean isMainImage);

    @Update
    void updateRecord(Attendee location);

    /**
     * Removes every attendee of the location, active or not.
     */
    @Query("DELETE FROM Attendee WHERE locationId=:locationId")
    void  deleteRecordForLocation(String locationId);

    @Delete
    void deleteRecord(Attendee entry);

    /**
     * Uses exact equality on each field rather than substring matching, so a partial name finds
     * nothing. Inactive attendees are included here.
     */
    @Query("SELECT * FROM Attendee WHERE (locationId=:locationId) AND (email=:query OR firstName=:query OR lastName=:query) ORDER BY lastName")
    LiveData<List<Attendee>> searchLocationAttendees(String locationId, String query);
}
