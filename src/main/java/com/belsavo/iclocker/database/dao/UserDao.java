package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.belsavo.iclocker.database.model.User;

import java.util.List;

@Dao
public interface UserDao {

    /**
     * REPLACE also removes another row holding the same email, since email is unique.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(User user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultipleUsers(List<User> users);

    @Delete
    void deleteRecord(User user);

    /**
     * Matches on userId; a user with no stored row updates nothing.
     */
    @Update
    void updateRecord(User user);

    @Query("SELECT * FROM User")
    LiveData<List<User>> getSavedUsers();

    /**
     * Null when no row has this userId.
     */
    @Query("SELECT * FROM User WHERE userId=:id")
    User getSingleUser(String id);

    @Query("SELECT * FROM User WHERE userId=:id")
    LiveData<User> getSingleUserLive(String id);

    @Query("SELECT * FROM User WHERE email=:email")
    User getSingleUserByEmail(String email);

    /**
     * password is the MD5 hex stored in the User row, not the clear password.
     */
    @Query("SELECT * FROM User WHERE email=:email AND password=:password")
    User getSingleUserOffline(String email, String password);
}
