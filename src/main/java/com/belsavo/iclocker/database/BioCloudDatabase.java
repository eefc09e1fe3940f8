/*
 * Defines the app's Room database, schema version 11, over nine entity tables, and hands out one
 * shared instance through getDatabase. Room's generated subclass implements each abstract DAO
 * getter and binds it to that instance. getDatabase builds the database on its first call and
 * returns the same object after that until destroyInstance clears the reference.
 */
package com.belsavo.iclocker.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.belsavo.iclocker.database.dao.ClockInLogDao;
import com.belsavo.iclocker.database.dao.HistoryDao;
import com.belsavo.iclocker.database.dao.LocationAttendeeDao;
import com.belsavo.iclocker.database.dao.NotificationDao;
import com.belsavo.iclocker.database.dao.OfflineAuthDao;
import com.belsavo.iclocker.database.dao.OrganizationDao;
import com.belsavo.iclocker.database.dao.OrganizationLocationDao;
import com.belsavo.iclocker.database.dao.UserDao;
import com.belsavo.iclocker.database.dao.UserDefaultLocationDao;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.database.model.History;
import com.belsavo.iclocker.database.model.OfflineAuth;
import com.belsavo.iclocker.database.model.Organization;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.pojo.NotificationDetailsModel;

/**
 * Raising the version needs a migration in MigrationUtils.MIGRATION_LIST from each older version
 * still installed. Without one, the builder's destructive fallback drops the stored data.
 */
@Database(entities = {Organization.class, OrganizationLocation.class, User.class, UserDefaultLocation.class, History.class, ClockInLog.class, Attendee.class, OfflineAuth.class, NotificationDetailsModel.class}, version = 11)
public abstract class BioCloudDatabase extends RoomDatabase {

    // Shared by all callers. Only the synchronized getDatabase and destroyInstance write it.
    private static BioCloudDatabase bioCloudDatabaseInstance;

    public abstract OrganizationDao organizationDao();
    public abstract OrganizationLocationDao organizationLocationDao();
    public abstract UserDao userDao();
    public abstract UserDefaultLocationDao userDefaultLocationDao();
    public abstract HistoryDao historyDao();
    public abstract ClockInLogDao clockInLogDao();
    public abstract LocationAttendeeDao locationAttendeeDao();
    public abstract OfflineAuthDao offlineAuthDao();
    public abstract NotificationDao notificationDao();

    // Synchronized on the class so two threads making the first call at once cannot build two
    // databases.
    public static synchronized BioCloudDatabase getDatabase(Context context) {
        if (bioCloudDatabaseInstance == null) {
            bioCloudDatabaseInstance =
                    Room.databaseBuilder(
                            context.getApplicationContext(),
                            BioCloudDatabase.class,
                            "biocloud_db"
                    )
                            .addMigrations(MigrationUtils.MIGRATION_LIST)
                            .fallbackToDestructiveMigration()
                            .build();
        }
        return bioCloudDatabaseInstance;
    }

    public void destroyInstance() {
        // This only drops the static reference, so the next getDatabase call builds a fresh
        // instance. The database object already handed out is not closed here.
        bioCloudDatabaseInstance = null;
    }
}
