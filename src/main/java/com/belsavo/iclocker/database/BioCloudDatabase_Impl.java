/*
 * Defines the SQLite schema of nine tables behind BioCloudDatabase and hands out the data access
 * objects that read and write them. Opening goes through createOpenHelper, whose RoomOpenHelper
 * delegate creates every table on a fresh file, drops them on a destructive fallback, checks the
 * live schema against the expected one after migrations, and on each open stores the connection
 * and starts change tracking. The invalidation tracker watches the same nine table names so
 * observers learn of writes. Each DAO accessor builds its implementation once per database
 * instance and passes it this object, so all DAOs share one open helper. clearAllTables empties
 * all nine tables in one transaction and then compacts the file.
 */
package com.belsavo.iclocker.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.belsavo.iclocker.database.dao.ClockInLogDao;
import com.belsavo.iclocker.database.dao.ClockInLogDao_Impl;
import com.belsavo.iclocker.database.dao.HistoryDao;
import com.belsavo.iclocker.database.dao.HistoryDao_Impl;
import com.belsavo.iclocker.database.dao.LocationAttendeeDao;
import com.belsavo.iclocker.database.dao.LocationAttendeeDao_Impl;
import com.belsavo.iclocker.database.dao.NotificationDao;
import com.belsavo.iclocker.database.dao.NotificationDao_Impl;
import com.belsavo.iclocker.database.dao.OfflineAuthDao;
import com.belsavo.iclocker.database.dao.OfflineAuthDao_Impl;
import com.belsavo.iclocker.database.dao.OrganizationDao;
import com.belsavo.iclocker.database.dao.OrganizationDao_Impl;
import com.belsavo.iclocker.database.dao.OrganizationLocationDao;
import com.belsavo.iclocker.database.dao.OrganizationLocationDao_Impl;
import com.belsavo.iclocker.database.dao.UserDao;
import com.belsavo.iclocker.database.dao.UserDao_Impl;
import com.belsavo.iclocker.database.dao.UserDefaultLocationDao;
import com.belsavo.iclocker.database.dao.UserDefaultLocationDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database class: it answers the abstract DAO accessors of BioCloudDatabase and supplies
 * the two factory hooks, the open helper and the invalidation tracker, that the base class calls
 * while it is being set up.
 */
public class BioCloudDatabase_Impl extends BioCloudDatabase {
  /**
   * Each of the nine DAO fields starts null and is set at most once by its accessor below.
   * Declaring them volatile lets a thread that reads one outside the lock see a fully built
   * object, which the double-checked creation in the accessors depends on.
   */
  private volatile OrganizationDao _organizationDao;

  private volatile OrganizationLocationDao _organizationLocationDao;

  private volatile UserDao _userDao;

  private volatile UserDefaultLocationDao _userDefaultLocationDao;

  private volatile HistoryDao _historyDao;

  private volatile ClockInLogDao _clockInLogDao;

  private volatile LocationAttendeeDao _locationAttendeeDao;

  private volatile OfflineAuthDao _offlineAuthDao;

  private volatile NotificationDao _notificationDao;

  /**
   * Builds the open helper from the configuration the database builder passes in. The callback
   * carries the schema logic below, while the helper factory, context and file name all come from
   * configuration. The helper is returned unopened, so none of the callbacks run until a
   * connection is first requested.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 11 given to the delegate is the schema version the helper compares with the version
    // stored in the file to choose between create, upgrade and a plain open. Changing any table in
    // this file without raising it and supplying a migration makes the stored hash check or
    // validateMigration fail on devices that already have the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only on a file with no schema yet. In Organization the key is orgId, not id, so two
        // rows may share an id but never an orgId; id and timeUpdated are NOT NULL, so the entity
        // must always supply values for them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Organization` (`id` INTEGER NOT NULL, `orgId` TEXT NOT NULL, `name` TEXT, `orgCode` TEXT, `logoUrl` TEXT, `sector` TEXT, `orgRole` TEXT, `userId` TEXT, `timeUpdated` INTEGER NOT NULL, PRIMARY KEY(`orgId`))");
        // OrganizationLocation is keyed by locationId, one row per location. Coordinates,
        // resumption, grace period, active, radius threshold and clock-out time are NOT NULL,
        // while every text column may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OrganizationLocation` (`id` INTEGER NOT NULL, `locationId` TEXT NOT NULL, `address` TEXT, `name` TEXT, `orgName` TEXT, `organizationId` TEXT, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `locationType` TEXT, `countryId` TEXT, `stateId` TEXT, `resumption` INTEGER NOT NULL, `gracePeriodInMinutes` INTEGER NOT NULL, `userId` TEXT, `active` INTEGER NOT NULL, `countryName` TEXT, `stateName` TEXT, `resumptionTimezoneId` TEXT, `radiusThreshold` INTEGER NOT NULL, `clockOutTime` INTEGER NOT NULL, PRIMARY KEY(`locationId`))");
        // User rows are keyed by userId, and selfieImage and verifiableImage are BLOB columns, so
        // each user row holds its image bytes inline rather than a reference to them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`userId` TEXT NOT NULL, `email` TEXT, `password` TEXT, `phone` TEXT, `firstName` TEXT, `lastName` TEXT, `maidenName` TEXT, `active` INTEGER NOT NULL, `gender` TEXT, `clientFirstLogin` TEXT, `lastSuccessfulLogin` TEXT, `orgId` TEXT, `companyName` TEXT, `userType` TEXT, `address` TEXT, `passwordReset` INTEGER NOT NULL, `role` TEXT, `created` INTEGER NOT NULL, `enrolled` INTEGER NOT NULL, `token` TEXT, `failedLoginAttempts` INTEGER NOT NULL, `lastPasswordChange` INTEGER NOT NULL, `smileId` TEXT, `smileJobId` TEXT, `phoneCode` TEXT, `isAdmin` INTEGER NOT NULL, `selfieImage` BLOB, `verifiableImage` BLOB, PRIMARY KEY(`userId`))");
        // Unique on email: a second user row with the same non-null email is rejected by SQLite,
        // while rows with a NULL email may repeat, because SQLite treats NULLs as distinct in a
        // unique index.
        _db.execSQL("CREATE UNIQUE INDEX `index_User_email` ON `User` (`email`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserDefaultLocation` (`userId` TEXT NOT NULL, `organizationId` TEXT, `locationId` TEXT, `dateCreated` INTEGER NOT NULL, `dateUpdated` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // History is keyed by its numeric id, so each entry needs its own id. latitude, longitude,
        // match and time are NOT NULL; the descriptive text fields such as authMode and
        // punctualityType may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `History` (`id` INTEGER NOT NULL, `created` INTEGER NOT NULL, `active` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, `email` TEXT, `orgId` TEXT, `locId` TEXT, `deviceId` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `authMode` TEXT, `address` TEXT, `punctualityType` TEXT, `locationName` TEXT, `clockInMode` TEXT, `actionType` TEXT, `clockInLocationStatus` TEXT, `match` INTEGER NOT NULL, `time` INTEGER NOT NULL, `userId` TEXT, PRIMARY KEY(`id`))");
        // ClockInLog is keyed by locationId rather than id, so the table holds at most one row per
        // location; a second write for the same location either fails or replaces the first,
        // depending on the conflict strategy of the DAO doing the insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClockInLog` (`id` INTEGER NOT NULL, `locationId` TEXT NOT NULL, `userId` TEXT, `actionType` TEXT, `timeOfAction` INTEGER NOT NULL, `status` TEXT, PRIMARY KEY(`locationId`))");
        // Attendee is keyed by email, so there is one attendee row per email regardless of
        // locationId or orgId, which are ordinary nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Attendee` (`email` TEXT NOT NULL, `firstName` TEXT, `lastName` TEXT, `locationId` TEXT, `orgId` TEXT, `approvalStatus` TEXT, `smileId` TEXT, `userId` TEXT, `smileJobId` TEXT, `phoneCode` TEXT, `userImage` TEXT, `phone` TEXT, `active` INTEGER NOT NULL, `enrolled` INTEGER NOT NULL, `mainImage` INTEGER NOT NULL, PRIMARY KEY(`email`))");
        // validateMigration lists this index by name, so a migration that rebuilds Attendee must
        // recreate it as index_Attendee_email, unique on email, or opening the database throws.
        _db.execSQL("CREATE UNIQUE INDEX `index_Attendee_email` ON `Attendee` (`email`)");
        // OfflineAuth rows are keyed by jobTag; clockInRequest is a TEXT column, so whatever
        // request it holds is stored as a string.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineAuth` (`jobTag` TEXT NOT NULL, `userId` TEXT, `smileUserId` TEXT, `smileJobId` TEXT, `clockInRequest` TEXT, PRIMARY KEY(`jobTag`))");
        // Unique on jobTag, and expected under this exact name by validateMigration.
        _db.execSQL("CREATE UNIQUE INDEX `index_OfflineAuth_jobTag` ON `OfflineAuth` (`jobTag`)");
        // Every NotificationDetailsModel column is NOT NULL, so inserting a model with any null
        // field fails with a constraint error rather than storing a missing value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationDetailsModel` (`notificationId` TEXT NOT NULL, `userId` TEXT NOT NULL, `orgName` TEXT NOT NULL, `orgId` TEXT NOT NULL, `notifType` TEXT NOT NULL, `locId` TEXT NOT NULL, `locName` TEXT NOT NULL, `created` INTEGER NOT NULL, `punctualityType` TEXT NOT NULL, `attendanceStatus` TEXT NOT NULL, `clockinTime` INTEGER NOT NULL, `clockInLocationStatus` TEXT NOT NULL, `readStatus` INTEGER NOT NULL, PRIMARY KEY(`notificationId`))");
        // room_master_table holds a single row under id 42 with the schema hash; INSERT OR REPLACE
        // overwrites that row, so running creation again still leaves exactly one. The same hash
        // is the first string handed to RoomOpenHelper below, which compares it with this stored
        // row on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2ff99ec255ff3e36b5c8ef4497058fff\")");
      }

      // Drops the nine entity tables for a destructive fallback, after which createAllTables
      // builds them again. Their indices go with the tables, and room_master_table is left in
      // place because its row is simply overwritten on recreation.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Organization`");
        _db.execSQL("DROP TABLE IF EXISTS `OrganizationLocation`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `UserDefaultLocation`");
        _db.execSQL("DROP TABLE IF EXISTS `History`");
        _db.execSQL("DROP TABLE IF EXISTS `ClockInLog`");
        _db.execSQL("DROP TABLE IF EXISTS `Attendee`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineAuth`");
        _db.execSQL("DROP TABLE IF EXISTS `NotificationDetailsModel`");
      }

      // Runs the callbacks registered on the builder once, right after the tables are first
      // created; mCallbacks is null when none were registered, hence the check.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open of the file, after any create or upgrade handling has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored first so the base class has a database to work with; the
        // tracker started on the next line uses this same connection.
        mDatabase = _db;
        // Starts change tracking on this connection, so writes to the tables named in
        // createInvalidationTracker reach observers; the user onOpen callbacks then run with
        // tracking already active.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Checks, table by table, that the schema in the file matches what the entities expect,
      // throwing on the first mismatch so a faulty migration stops the open instead of leaving
      // tables the DAOs cannot read. Each block builds the expected columns, foreign keys and
      // indices and compares them with the table read back from the file.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsOrganization = new HashMap<String, TableInfo.Column>(9);
        // Column arguments are name, SQL type, NOT NULL flag and position in the primary key,
        // where 0 means not part of it. Here id is NOT NULL with position 0, matching the CREATE
        // TABLE above in which orgId is the key.
        _columnsOrganization.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        // Position 1 marks orgId as the first and only primary key column of Organization.
        _columnsOrganization.put("orgId", new TableInfo.Column("orgId", "TEXT", true, 1));
        _columnsOrganization.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsOrganization.put("orgCode", new TableInfo.Column("orgCode", "TEXT", false, 0));
        _columnsOrganization.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", false, 0));
        _columnsOrganization.put("sector", new TableInfo.Column("sector", "TEXT", false, 0));
        _columnsOrganization.put("orgRole", new TableInfo.Column("orgRole", "TEXT", false, 0));
        _columnsOrganization.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsOrganization.put("timeUpdated", new TableInfo.Column("timeUpdated", "INTEGER", true, 0));
        // No table here declares foreign keys, so every foreign key set is empty, and a migration
        // that adds one would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrganization = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrganization = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrganization = new TableInfo("Organization", _columnsOrganization, _foreignKeysOrganization, _indicesOrganization);
        // Reads the columns, foreign keys and indices the file actually holds for this table.
        final TableInfo _existingOrganization = TableInfo.read(_db, "Organization");
        // The comparison covers table name, columns, foreign keys and indices, so an extra or
        // missing column, or a changed type, nullability or key position, all land in the throw
        // below.
        if (! _infoOrganization.equals(_existingOrganization)) {
          // The message prints the expected and found schemas one after the other, so the
          // differing column can be spotted by comparing them.
          throw new IllegalStateException("Migration didn't properly handle Organization(com.belsavo.iclocker.database.model.Organization).\n"
                  + " Expected:\n" + _infoOrganization + "\n"
                  + " Found:\n" + _existingOrganization);
        }
        final HashMap<String, TableInfo.Column> _columnsOrganizationLocation = new HashMap<String, TableInfo.Column>(20);
        _columnsOrganizationLocation.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsOrganizationLocation.put("locationId", new TableInfo.Column("locationId", "TEXT", true, 1));
        _columnsOrganizationLocation.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsOrganizationLocation.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsOrganizationLocation.put("orgName", new TableInfo.Column("orgName", "TEXT", false, 0));
        _columnsOrganizationLocation.put("organizationId", new TableInfo.Column("organizationId", "TEXT", false, 0));
        _columnsOrganizationLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsOrganizationLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsOrganizationLocation.put("locationType", new TableInfo.Column("locationType", "TEXT", false, 0));
        _columnsOrganizationLocation.put("countryId", new TableInfo.Column("countryId", "TEXT", false, 0));
        _columnsOrganizationLocation.put("stateId", new TableInfo.Column("stateId", "TEXT", false, 0));
        _columnsOrganizationLocation.put("resumption", new TableInfo.Column("resumption", "INTEGER", true, 0));
        _columnsOrganizationLocation.put("gracePeriodInMinutes", new TableInfo.Column("gracePeriodInMinutes", "INTEGER", true, 0));
        _columnsOrganizationLocation.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsOrganizationLocation.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
        _columnsOrganizationLocation.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0));
        _columnsOrganizationLocation.put("stateName", new TableInfo.Column("stateName", "TEXT", false, 0));
        _columnsOrganizationLocation.put("resumptionTimezoneId", new TableInfo.Column("resumptionTimezoneId", "TEXT", false, 0));
        _columnsOrganizationLocation.put("radiusThreshold", new TableInfo.Column("radiusThreshold", "INTEGER", true, 0));
        _columnsOrganizationLocation.put("clockOutTime", new TableInfo.Column("clockOutTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrganizationLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrganizationLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrganizationLocation = new TableInfo("OrganizationLocation", _columnsOrganizationLocation, _foreignKeysOrganizationLocation, _indicesOrganizationLocation);
        final TableInfo _existingOrganizationLocation = TableInfo.read(_db, "OrganizationLocation");
        if (! _infoOrganizationLocation.equals(_existingOrganizationLocation)) {
          throw new IllegalStateException("Migration didn't properly handle OrganizationLocation(com.belsavo.iclocker.database.model.OrganizationLocation).\n"
                  + " Expected:\n" + _infoOrganizationLocation + "\n"
                  + " Found:\n" + _existingOrganizationLocation);
        }
        // User expects 28 columns; the map is keyed by column name, so comparison does not depend
        // on column order in the file.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(28);
        _columnsUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsUser.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUser.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0));
        _columnsUser.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0));
        _columnsUser.put("maidenName", new TableInfo.Column("maidenName", "TEXT", false, 0));
        _columnsUser.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
        _columnsUser.put("clientFirstLogin", new TableInfo.Column("clientFirstLogin", "TEXT", false, 0));
        _columnsUser.put("lastSuccessfulLogin", new TableInfo.Column("lastSuccessfulLogin", "TEXT", false, 0));
        _columnsUser.put("orgId", new TableInfo.Column("orgId", "TEXT", false, 0));
        _columnsUser.put("companyName", new TableInfo.Column("companyName", "TEXT", false, 0));
        _columnsUser.put("userType", new TableInfo.Column("userType", "TEXT", false, 0));
        _columnsUser.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsUser.put("passwordReset", new TableInfo.Column("passwordReset", "INTEGER", true, 0));
        _columnsUser.put("role", new TableInfo.Column("role", "TEXT", false, 0));
        _columnsUser.put("created", new TableInfo.Column("created", "INTEGER", true, 0));
        _columnsUser.put("enrolled", new TableInfo.Column("enrolled", "INTEGER", true, 0));
        _columnsUser.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsUser.put("failedLoginAttempts", new TableInfo.Column("failedLoginAttempts", "INTEGER", true, 0));
        _columnsUser.put("lastPasswordChange", new TableInfo.Column("lastPasswordChange", "INTEGER", true, 0));
        _columnsUser.put("smileId", new TableInfo.Column("smileId", "TEXT", false, 0));
        _columnsUser.put("smileJobId", new TableInfo.Column("smileJobId", "TEXT", false, 0));
        _columnsUser.put("phoneCode", new TableInfo.Column("phoneCode", "TEXT", false, 0));
        _columnsUser.put("isAdmin", new TableInfo.Column("isAdmin", "INTEGER", true, 0));
        // Both image columns must stay BLOB here and in any migration that rebuilds User, or this
        // check throws.
        _columnsUser.put("selfieImage", new TableInfo.Column("selfieImage", "BLOB", false, 0));
        _columnsUser.put("verifiableImage", new TableInfo.Column("verifiableImage", "BLOB", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(1);
        // User is expected to carry exactly one index, unique on email alone and named
        // index_User_email; a rebuilt table without it, or with a differently named one, fails the
        // check.
        _indicesUser.add(new TableInfo.Index("index_User_email", true, Arrays.asList("email")));
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle User(com.belsavo.iclocker.database.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsUserDefaultLocation = new HashMap<String, TableInfo.Column>(5);
        _columnsUserDefaultLocation.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsUserDefaultLocation.put("organizationId", new TableInfo.Column("organizationId", "TEXT", false, 0));
        _columnsUserDefaultLocation.put("locationId", new TableInfo.Column("locationId", "TEXT", false, 0));
        _columnsUserDefaultLocation.put("dateCreated", new TableInfo.Column("dateCreated", "INTEGER", true, 0));
        _columnsUserDefaultLocation.put("dateUpdated", new TableInfo.Column("dateUpdated", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserDefaultLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserDefaultLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserDefaultLocation = new TableInfo("UserDefaultLocation", _columnsUserDefaultLocation, _foreignKeysUserDefaultLocation, _indicesUserDefaultLocation);
        final TableInfo _existingUserDefaultLocation = TableInfo.read(_db, "UserDefaultLocation");
        if (! _infoUserDefaultLocation.equals(_existingUserDefaultLocation)) {
          throw new IllegalStateException("Migration didn't properly handle UserDefaultLocation(com.belsavo.iclocker.database.model.UserDefaultLocation).\n"
                  + " Expected:\n" + _infoUserDefaultLocation + "\n"
                  + " Found:\n" + _existingUserDefaultLocation);
        }
        // History expects 20 columns with id as the only key column, position 1.
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(20);
        _columnsHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsHistory.put("created", new TableInfo.Column("created", "INTEGER", true, 0));
        _columnsHistory.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
        _columnsHistory.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0));
        _columnsHistory.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsHistory.put("orgId", new TableInfo.Column("orgId", "TEXT", false, 0));
        _columnsHistory.put("locId", new TableInfo.Column("locId", "TEXT", false, 0));
        _columnsHistory.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0));
        _columnsHistory.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsHistory.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsHistory.put("authMode", new TableInfo.Column("authMode", "TEXT", false, 0));
        _columnsHistory.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsHistory.put("punctualityType", new TableInfo.Column("punctualityType", "TEXT", false, 0));
        _columnsHistory.put("locationName", new TableInfo.Column("locationName", "TEXT", false, 0));
        _columnsHistory.put("clockInMode", new TableInfo.Column("clockInMode", "TEXT", false, 0));
        _columnsHistory.put("actionType", new TableInfo.Column("actionType", "TEXT", false, 0));
        _columnsHistory.put("clockInLocationStatus", new TableInfo.Column("clockInLocationStatus", "TEXT", false, 0));
        _columnsHistory.put("match", new TableInfo.Column("match", "INTEGER", true, 0));
        _columnsHistory.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsHistory.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("History", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(_db, "History");
        if (! _infoHistory.equals(_existingHistory)) {
          throw new IllegalStateException("Migration didn't properly handle History(com.belsavo.iclocker.database.model.History).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsClockInLog = new HashMap<String, TableInfo.Column>(6);
        // In ClockInLog, id is only NOT NULL with key position 0; the key is locationId on the
        // next line, mirroring the CREATE TABLE.
        _columnsClockInLog.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsClockInLog.put("locationId", new TableInfo.Column("locationId", "TEXT", true, 1));
        _columnsClockInLog.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsClockInLog.put("actionType", new TableInfo.Column("actionType", "TEXT", false, 0));
        _columnsClockInLog.put("timeOfAction", new TableInfo.Column("timeOfAction", "INTEGER", true, 0));
        _columnsClockInLog.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClockInLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClockInLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClockInLog = new TableInfo("ClockInLog", _columnsClockInLog, _foreignKeysClockInLog, _indicesClockInLog);
        final TableInfo _existingClockInLog = TableInfo.read(_db, "ClockInLog");
        if (! _infoClockInLog.equals(_existingClockInLog)) {
          throw new IllegalStateException("Migration didn't properly handle ClockInLog(com.belsavo.iclocker.database.model.ClockInLog).\n"
                  + " Expected:\n" + _infoClockInLog + "\n"
                  + " Found:\n" + _existingClockInLog);
        }
        // Attendee expects 15 columns, with email as the primary key; active, enrolled and
        // mainImage are NOT NULL integers.
        final HashMap<String, TableInfo.Column> _columnsAttendee = new HashMap<String, TableInfo.Column>(15);
        _columnsAttendee.put("email", new TableInfo.Column("email", "TEXT", true, 1));
        _columnsAttendee.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0));
        _columnsAttendee.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0));
        _columnsAttendee.put("locationId", new TableInfo.Column("locationId", "TEXT", false, 0));
        _columnsAttendee.put("orgId", new TableInfo.Column("orgId", "TEXT", false, 0));
        _columnsAttendee.put("approvalStatus", new TableInfo.Column("approvalStatus", "TEXT", false, 0));
        _columnsAttendee.put("smileId", new TableInfo.Column("smileId", "TEXT", false, 0));
        _columnsAttendee.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsAttendee.put("smileJobId", new TableInfo.Column("smileJobId", "TEXT", false, 0));
        _columnsAttendee.put("phoneCode", new TableInfo.Column("phoneCode", "TEXT", false, 0));
        _columnsAttendee.put("userImage", new TableInfo.Column("userImage", "TEXT", false, 0));
        _columnsAttendee.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsAttendee.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
        _columnsAttendee.put("enrolled", new TableInfo.Column("enrolled", "INTEGER", true, 0));
        _columnsAttendee.put("mainImage", new TableInfo.Column("mainImage", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttendee = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttendee = new HashSet<TableInfo.Index>(1);
        // The Attendee index must be present, unique and on email only, exactly as the CREATE
        // UNIQUE INDEX above creates it.
        _indicesAttendee.add(new TableInfo.Index("index_Attendee_email", true, Arrays.asList("email")));
        final TableInfo _infoAttendee = new TableInfo("Attendee", _columnsAttendee, _foreignKeysAttendee, _indicesAttendee);
        final TableInfo _existingAttendee = TableInfo.read(_db, "Attendee");
        if (! _infoAttendee.equals(_existingAttendee)) {
          throw new IllegalStateException("Migration didn't properly handle Attendee(com.belsavo.iclocker.database.model.Attendee).\n"
                  + " Expected:\n" + _infoAttendee + "\n"
                  + " Found:\n" + _existingAttendee);
        }
        final HashMap<String, TableInfo.Column> _columnsOfflineAuth = new HashMap<String, TableInfo.Column>(5);
        _columnsOfflineAuth.put("jobTag", new TableInfo.Column("jobTag", "TEXT", true, 1));
        _columnsOfflineAuth.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsOfflineAuth.put("smileUserId", new TableInfo.Column("smileUserId", "TEXT", false, 0));
        _columnsOfflineAuth.put("smileJobId", new TableInfo.Column("smileJobId", "TEXT", false, 0));
        _columnsOfflineAuth.put("clockInRequest", new TableInfo.Column("clockInRequest", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineAuth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineAuth = new HashSet<TableInfo.Index>(1);
        // OfflineAuth's unique index on jobTag is part of the expected schema, so a migration must
        // recreate it with this name.
        _indicesOfflineAuth.add(new TableInfo.Index("index_OfflineAuth_jobTag", true, Arrays.asList("jobTag")));
        final TableInfo _infoOfflineAuth = new TableInfo("OfflineAuth", _columnsOfflineAuth, _foreignKeysOfflineAuth, _indicesOfflineAuth);
        final TableInfo _existingOfflineAuth = TableInfo.read(_db, "OfflineAuth");
        if (! _infoOfflineAuth.equals(_existingOfflineAuth)) {
          throw new IllegalStateException("Migration didn't properly handle OfflineAuth(com.belsavo.iclocker.database.model.OfflineAuth).\n"
                  + " Expected:\n" + _infoOfflineAuth + "\n"
                  + " Found:\n" + _existingOfflineAuth);
        }
        // All thirteen NotificationDetailsModel columns are expected NOT NULL, so a migration that
        // adds any of them as nullable fails here.
        final HashMap<String, TableInfo.Column> _columnsNotificationDetailsModel = new HashMap<String, TableInfo.Column>(13);
        _columnsNotificationDetailsModel.put("notificationId", new TableInfo.Column("notificationId", "TEXT", true, 1));
        _columnsNotificationDetailsModel.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsNotificationDetailsModel.put("orgName", new TableInfo.Column("orgName", "TEXT", true, 0));
        _columnsNotificationDetailsModel.put("orgId", new TableInfo.Column("orgId", "TEXT", true, 0));
        _columnsNotificationDetailsModel.put("notifType", new TableInfo.Column("notifType", "TEXT", true, 0));
        _columnsNotificationDetailsModel.put("locId", new TableInfo.Column("locId", "TEXT", true, 0));
        _columnsNotificationDetailsModel.put("locName", new TableInfo.Column("locName", "TEXT", true, 0));
        _columnsNotificationDetailsModel.put("created", new TableInfo.Column("created", "INTEGER", true, 0));
        _columnsNotificationDetailsModel.put("punctualityType", new TableInfo.Column("punctualityType", "TEXT", true, 0));
        _columnsNotificationDetailsModel.put("attendanceStatus", new TableInfo.Column("attendanceStatus", "TEXT", true, 0));
        _columnsNotificationDetailsModel.put("clockinTime", new TableInfo.Column("clockinTime", "INTEGER", true, 0));
        _columnsNotificationDetailsModel.put("clockInLocationStatus", new TableInfo.Column("clockInLocationStatus", "TEXT", true, 0));
        _columnsNotificationDetailsModel.put("readStatus", new TableInfo.Column("readStatus", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationDetailsModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationDetailsModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationDetailsModel = new TableInfo("NotificationDetailsModel", _columnsNotificationDetailsModel, _foreignKeysNotificationDetailsModel, _indicesNotificationDetailsModel);
        final TableInfo _existingNotificationDetailsModel = TableInfo.read(_db, "NotificationDetailsModel");
        if (! _infoNotificationDetailsModel.equals(_existingNotificationDetailsModel)) {
          throw new IllegalStateException("Migration didn't properly handle NotificationDetailsModel(com.belsavo.iclocker.pojo.NotificationDetailsModel).\n"
                  + " Expected:\n" + _infoNotificationDetailsModel + "\n"
                  + " Found:\n" + _existingNotificationDetailsModel);
        }
      }
    }, "2ff99ec255ff3e36b5c8ef4497058fff", "a12c0999426eaac57d48e485723118d1");
    // Combines the context and file name from the builder's configuration with the callback above;
    // a null name gives an in-memory database, per SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete SQLite helper, so this class depends
    // only on the SupportSQLiteOpenHelper interface.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Names the tables whose writes are tracked for observers; the names must match the CREATE TABLE
   * names exactly, and a table left off this list would not notify anyone when it changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "Organization","OrganizationLocation","User","UserDefaultLocation","History","ClockInLog","Attendee","OfflineAuth","NotificationDetailsModel");
  }

  /**
   * Deletes every row from all nine tables as one unit, then flushes the write-ahead log and
   * compacts the file, leaving the schema and room_master_table in place.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes and VACUUM block on disk.
    super.assertNotMainThread();
    // Opens or reuses the writable connection; the transaction below is driven through the base
    // class, which works on the same open helper.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction: if any of them throws, setTransactionSuccessful is
      // never reached and endTransaction rolls every delete back, so no table is cleared while
      // another keeps its rows.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Organization`");
      _db.execSQL("DELETE FROM `OrganizationLocation`");
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `UserDefaultLocation`");
      _db.execSQL("DELETE FROM `History`");
      _db.execSQL("DELETE FROM `ClockInLog`");
      _db.execSQL("DELETE FROM `Attendee`");
      _db.execSQL("DELETE FROM `OfflineAuth`");
      _db.execSQL("DELETE FROM `NotificationDetailsModel`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after an exception, so the transaction is always closed, and the checkpoint and
      // VACUUM below are still attempted in the failure case.
      super.endTransaction();
      // A full checkpoint copies pending write-ahead log pages into the main database file; the
      // cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open, for example it is skipped when clearAllTables was called from within another
      // transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns one shared OrganizationDao per database. The unlocked read serves the common case once
   * the field is set, and the second null check inside the lock stops two threads that both saw
   * null from building two instances.
   */
  @Override
  public OrganizationDao organizationDao() {
    if (_organizationDao != null) {
      return _organizationDao;
    } else {
      synchronized(this) {
        if(_organizationDao == null) {
          _organizationDao = new OrganizationDao_Impl(this);
        }
        return _organizationDao;
      }
    }
  }

  /**
   * Same double-checked lazy creation as organizationDao; the implementation receives this
   * database, so its queries run on the same helper and notify the same tracker.
   */
  @Override
  public OrganizationLocationDao organizationLocationDao() {
    if (_organizationLocationDao != null) {
      return _organizationLocationDao;
    } else {
      synchronized(this) {
        if(_organizationLocationDao == null) {
          _organizationLocationDao = new OrganizationLocationDao_Impl(this);
        }
        return _organizationLocationDao;
      }
    }
  }

  /**
   * Creates UserDao_Impl on first use under the lock and returns that same object on every later
   * call.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Lazily builds the UserDefaultLocation DAO once; later calls skip the lock because the volatile
   * field is already set.
   */
  @Override
  public UserDefaultLocationDao userDefaultLocationDao() {
    if (_userDefaultLocationDao != null) {
      return _userDefaultLocationDao;
    } else {
      synchronized(this) {
        if(_userDefaultLocationDao == null) {
          _userDefaultLocationDao = new UserDefaultLocationDao_Impl(this);
        }
        return _userDefaultLocationDao;
      }
    }
  }

  /**
   * Returns the single HistoryDao for this database, building it under the lock the first time it
   * is asked for.
   */
  @Override
  public HistoryDao historyDao() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDao_Impl(this);
        }
        return _historyDao;
      }
    }
  }

  /**
   * Same once-only creation for ClockInLogDao; the lock is this database object, shared with the
   * other accessors, so only one DAO is built at a time.
   */
  @Override
  public ClockInLogDao clockInLogDao() {
    if (_clockInLogDao != null) {
      return _clockInLogDao;
    } else {
      synchronized(this) {
        if(_clockInLogDao == null) {
          _clockInLogDao = new ClockInLogDao_Impl(this);
        }
        return _clockInLogDao;
      }
    }
  }

  /**
   * Lazily builds the attendee DAO, the one working against the Attendee table, and caches it in
   * its volatile field.
   */
  @Override
  public LocationAttendeeDao locationAttendeeDao() {
    if (_locationAttendeeDao != null) {
      return _locationAttendeeDao;
    } else {
      synchronized(this) {
        if(_locationAttendeeDao == null) {
          _locationAttendeeDao = new LocationAttendeeDao_Impl(this);
        }
        return _locationAttendeeDao;
      }
    }
  }

  /**
   * Returns the cached OfflineAuthDao, building it under the lock only while the field is still
   * null.
   */
  @Override
  public OfflineAuthDao offlineAuthDao() {
    if (_offlineAuthDao != null) {
      return _offlineAuthDao;
    } else {
      synchronized(this) {
        if(_offlineAuthDao == null) {
          _offlineAuthDao = new OfflineAuthDao_Impl(this);
        }
        return _offlineAuthDao;
      }
    }
  }

  /**
   * Last of the lazy accessors: builds NotificationDao_Impl once and hands back that same instance
   * afterwards.
   */
  @Override
  public NotificationDao notificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }
}
