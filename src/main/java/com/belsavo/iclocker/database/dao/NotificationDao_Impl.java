/*
 * Stores and reads NotificationDetailsModel objects as rows of the NotificationDetailsModel table
 * in a Room database, implementing NotificationDao. The constructor builds four reusable write
 * helpers: insert-or-replace, delete by notificationId, update by notificationId, and delete all
 * rows of one user. Each write method runs one of these helpers inside its own transaction. Read
 * methods bind their arguments into a pooled RoomSQLiteQuery, walk a Cursor and rebuild each model
 * column by column in one fixed 13-column order, from notificationId to readStatus. Two readers
 * return LiveData that runs its query again whenever the table changes, while the rest return a
 * single result on the caller's thread.
 */
package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.belsavo.iclocker.pojo.NotificationDetailsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields below are declared with raw types, so calls such as insert(...) and
 * handle(...) on them are unchecked; this annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public class NotificationDao_Impl implements NotificationDao {
  /**
   * Every helper is bound to this database, and all transactions, queries and invalidation
   * tracking go through it.
   */
  private final RoomDatabase __db;
  /**
   * Writes a full row with INSERT OR REPLACE; only insertNotificationDetails uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNotificationDetailsModel;
  /**
   * Deletes the row whose notificationId equals the model's; only deleteRecord uses it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNotificationDetailsModel;
  /**
   * Rewrites every column of the row whose notificationId equals the model's; only updateRecord
   * uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNotificationDetailsModel;
  /**
   * A single DELETE statement shared between calls; acquire() and release() must be paired so the
   * next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteNotificationDetailsModelForUser;

  /**
   * Only builds the helper objects; no SQL runs and nothing is read or written until a DAO method
   * is called.
   */
  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationDetailsModel = new EntityInsertionAdapter<NotificationDetailsModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row that clashes with an existing row on a unique key replaces
        // that row instead of failing, so inserting the same notification twice overwrites it
        // rather than throwing.
        return "INSERT OR REPLACE INTO `NotificationDetailsModel`(`notificationId`,`userId`,`orgName`,`orgId`,`notifType`,`locId`,`locName`,`created`,`punctualityType`,`attendanceStatus`,`clockinTime`,`clockInLocationStatus`,`readStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationDetailsModel value) {
        // Parameters 1 to 13 follow the column list in createQuery exactly; moving a column in one
        // place but not the other would store values in the wrong columns. Each nullable String is
        // bound as SQL NULL rather than passed to bindString.
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getOrgName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrgName());
        }
        if (value.getOrgId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrgId());
        }
        if (value.getNotifType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNotifType());
        }
        if (value.getLocId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocId());
        }
        if (value.getLocName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLocName());
        }
        // created comes from a primitive getter, so it is bound directly with no null branch;
        // clockinTime at parameter 11 is handled the same way.
        stmt.bindLong(8, value.getCreated());
        if (value.getPunctualityType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPunctualityType());
        }
        if (value.getAttendanceStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAttendanceStatus());
        }
        stmt.bindLong(11, value.getClockinTime());
        if (value.getClockInLocationStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getClockInLocationStatus());
        }
        final int _tmp;
        // SQLite has no boolean type, so readStatus is stored as 1 for true and 0 for false; the
        // readers turn any nonzero value back into true.
        _tmp = value.getReadStatus() ? 1 : 0;
        stmt.bindLong(13, _tmp);
      }
    };
    this.__deletionAdapterOfNotificationDetailsModel = new EntityDeletionOrUpdateAdapter<NotificationDetailsModel>(__db) {
      @Override
      public String createQuery() {
        // Unlike the column list in the insert, this statement matches on the key only.
        return "DELETE FROM `NotificationDetailsModel` WHERE `notificationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationDetailsModel value) {
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }
      }
    };
    this.__updateAdapterOfNotificationDetailsModel = new EntityDeletionOrUpdateAdapter<NotificationDetailsModel>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT rewrites all 13 columns of the row chosen by the 14th parameter. On a
        // constraint conflict the statement is aborted and an exception reaches the caller.
        return "UPDATE OR ABORT `NotificationDetailsModel` SET `notificationId` = ?,`userId` = ?,`orgName` = ?,`orgId` = ?,`notifType` = ?,`locId` = ?,`locName` = ?,`created` = ?,`punctualityType` = ?,`attendanceStatus` = ?,`clockinTime` = ?,`clockInLocationStatus` = ?,`readStatus` = ? WHERE `notificationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationDetailsModel value) {
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getOrgName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrgName());
        }
        if (value.getOrgId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrgId());
        }
        if (value.getNotifType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNotifType());
        }
        if (value.getLocId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocId());
        }
        if (value.getLocName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLocName());
        }
        stmt.bindLong(8, value.getCreated());
        if (value.getPunctualityType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPunctualityType());
        }
        if (value.getAttendanceStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAttendanceStatus());
        }
        stmt.bindLong(11, value.getClockinTime());
        if (value.getClockInLocationStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getClockInLocationStatus());
        }
        final int _tmp;
        _tmp = value.getReadStatus() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        // Parameter 14 feeds the WHERE clause and repeats parameter 1. The row is therefore found
        // by the same id that is written back, and the key column keeps its value.
        if (value.getNotificationId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getNotificationId());
        }
      }
    };
    this.__preparedStmtOfDeleteNotificationDetailsModelForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes one parameter, the userId, which is bound fresh on each call to
        // deleteNotificationDetailsModelForUser.
        String _query = "DELETE FROM NotificationDetailsModel WHERE userId=?";
        return _query;
      }
    };
  }

  /**
   * setTransactionSuccessful is reached only if insert returns normally. If insert throws,
   * endTransaction rolls the work back and the exception propagates to the caller.
   */
  @Override
  public void insertNotificationDetails(NotificationDetailsModel notificationDetailsModel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationDetailsModel.insert(notificationDetailsModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes at most the rows matching the model's notificationId. If no row matches, nothing
   * changes and no error is raised; the same holds for a null id.
   */
  @Override
  public void deleteRecord(NotificationDetailsModel notificationDetailsModel) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotificationDetailsModel.handle(notificationDetailsModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * If no row has the model's notificationId, the update changes nothing and reports no error, so
   * it cannot add a row; insertNotificationDetails does that.
   */
  @Override
  public void updateRecord(NotificationDetailsModel notificationDetailsModel) {
    __db.beginTransaction();
    try {
      __updateAdapterOfNotificationDetailsModel.handle(notificationDetailsModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNotificationDetailsModelForUser(String userId) {
    // The shared statement is acquired before the transaction and released last in finally, so it
    // is returned to the helper even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotificationDetailsModelForUser.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null userId is bound as NULL, and userId=NULL never matches, so the call then deletes
      // nothing.
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      // executeUpdateDelete returns the number of deleted rows, and that count is not used here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNotificationDetailsModelForUser.release(_stmt);
    }
  }

  /**
   * Returns the user's notifications newest first (created DESC) as LiveData. The query and its
   * argument are bound once here, outside compute(), so every recomputation reuses the same bound
   * statement.
   */
  @Override
  public LiveData<List<NotificationDetailsModel>> fetchAllNotificationDetails(String userId) {
    final String _sql = "SELECT * FROM NotificationDetailsModel WHERE userId=? ORDER BY created DESC";
    // The second argument is the number of placeholders in the SQL, here one.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // ComputableLiveData runs compute() when the LiveData becomes active and again after each
    // invalidate(), so observers receive a fresh list after a write that touches the table.
    return new ComputableLiveData<List<NotificationDetailsModel>>() {
      // Created on the first compute() only. It is kept in a field because the tracker holds it
      // weakly, and this strong reference keeps it alive as long as the LiveData.
      private Observer _observer;

      @Override
      protected List<NotificationDetailsModel> compute() {
        // The null check makes registration happen once, however many times compute() runs.
        if (_observer == null) {
          // Watches the NotificationDetailsModel table. Any committed insert, update or delete
          // there marks this LiveData stale and leads to another compute().
          _observer = new Observer("NotificationDetailsModel") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // With a weak observer, the observer can be collected together with this LiveData, so no
          // explicit removal is needed.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each run opens a new Cursor on the shared statement, and finally closes it even if
        // mapping a row throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query instead of once per row.
          // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a column.
          final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfOrgName = _cursor.getColumnIndexOrThrow("orgName");
          final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
          final int _cursorIndexOfNotifType = _cursor.getColumnIndexOrThrow("notifType");
          final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
          final int _cursorIndexOfLocName = _cursor.getColumnIndexOrThrow("locName");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
          final int _cursorIndexOfPunctualityType = _cursor.getColumnIndexOrThrow("punctualityType");
          final int _cursorIndexOfAttendanceStatus = _cursor.getColumnIndexOrThrow("attendanceStatus");
          final int _cursorIndexOfClockinTime = _cursor.getColumnIndexOrThrow("clockinTime");
          final int _cursorIndexOfClockInLocationStatus = _cursor.getColumnIndexOrThrow("clockInLocationStatus");
          final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("readStatus");
          // getCount sizes the list up front. With no matching rows the loop does not run, and an
          // empty list, not null, is returned; a null userId always gives this empty list.
          final List<NotificationDetailsModel> _result = new ArrayList<NotificationDetailsModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NotificationDetailsModel _item;
            final String _tmpNotificationId;
            _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpOrgName;
            _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
            final String _tmpOrgId;
            _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            final String _tmpNotifType;
            _tmpNotifType = _cursor.getString(_cursorIndexOfNotifType);
            final String _tmpLocId;
            _tmpLocId = _cursor.getString(_cursorIndexOfLocId);
            final String _tmpLocName;
            _tmpLocName = _cursor.getString(_cursorIndexOfLocName);
            final long _tmpCreated;
            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
            final String _tmpPunctualityType;
            _tmpPunctualityType = _cursor.getString(_cursorIndexOfPunctualityType);
            final String _tmpAttendanceStatus;
            _tmpAttendanceStatus = _cursor.getString(_cursorIndexOfAttendanceStatus);
            final long _tmpClockinTime;
            _tmpClockinTime = _cursor.getLong(_cursorIndexOfClockinTime);
            final String _tmpClockInLocationStatus;
            _tmpClockInLocationStatus = _cursor.getString(_cursorIndexOfClockInLocationStatus);
            final boolean _tmpReadStatus;
            final int _tmp;
            // Any nonzero stored value reads as true; for example, 1 becomes true and 0 becomes
            // false.
            _tmp = _cursor.getInt(_cursorIndexOfReadStatus);
            _tmpReadStatus = _tmp != 0;
            // Arguments go to the 13-argument constructor in table-column order, and that order
            // must match the constructor's parameters.
            _item = new NotificationDetailsModel(_tmpNotificationId,_tmpUserId,_tmpOrgName,_tmpOrgId,_tmpNotifType,_tmpLocId,_tmpLocName,_tmpCreated,_tmpPunctualityType,_tmpAttendanceStatus,_tmpClockinTime,_tmpClockInLocationStatus,_tmpReadStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement is shared by all recomputations, so it goes back to the pool only when
      // this object is garbage-collected, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Uses the same filter as fetchAllNotificationDetails, but orders oldest first (ORDER BY
   * created, without DESC). It runs on the caller's thread and returns a plain list that does not
   * update later.
   */
  @Override
  public List<NotificationDetailsModel> fetchNotificationDetails(String userId) {
    final String _sql = "SELECT * FROM NotificationDetailsModel WHERE userId=? ORDER BY created";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Unlike the LiveData readers, this query runs immediately, and the statement is released as
    // soon as the rows are read.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfOrgName = _cursor.getColumnIndexOrThrow("orgName");
      final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
      final int _cursorIndexOfNotifType = _cursor.getColumnIndexOrThrow("notifType");
      final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
      final int _cursorIndexOfLocName = _cursor.getColumnIndexOrThrow("locName");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfPunctualityType = _cursor.getColumnIndexOrThrow("punctualityType");
      final int _cursorIndexOfAttendanceStatus = _cursor.getColumnIndexOrThrow("attendanceStatus");
      final int _cursorIndexOfClockinTime = _cursor.getColumnIndexOrThrow("clockinTime");
      final int _cursorIndexOfClockInLocationStatus = _cursor.getColumnIndexOrThrow("clockInLocationStatus");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("readStatus");
      // With no matching rows, the result is an empty list, not null.
      final List<NotificationDetailsModel> _result = new ArrayList<NotificationDetailsModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationDetailsModel _item;
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpOrgName;
        _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        final String _tmpNotifType;
        _tmpNotifType = _cursor.getString(_cursorIndexOfNotifType);
        final String _tmpLocId;
        _tmpLocId = _cursor.getString(_cursorIndexOfLocId);
        final String _tmpLocName;
        _tmpLocName = _cursor.getString(_cursorIndexOfLocName);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        final String _tmpPunctualityType;
        _tmpPunctualityType = _cursor.getString(_cursorIndexOfPunctualityType);
        final String _tmpAttendanceStatus;
        _tmpAttendanceStatus = _cursor.getString(_cursorIndexOfAttendanceStatus);
        final long _tmpClockinTime;
        _tmpClockinTime = _cursor.getLong(_cursorIndexOfClockinTime);
        final String _tmpClockInLocationStatus;
        _tmpClockInLocationStatus = _cursor.getString(_cursorIndexOfClockInLocationStatus);
        final boolean _tmpReadStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReadStatus);
        _tmpReadStatus = _tmp != 0;
        _item = new NotificationDetailsModel(_tmpNotificationId,_tmpUserId,_tmpOrgName,_tmpOrgId,_tmpNotifType,_tmpLocId,_tmpLocName,_tmpCreated,_tmpPunctualityType,_tmpAttendanceStatus,_tmpClockinTime,_tmpClockInLocationStatus,_tmpReadStatus);
        _result.add(_item);
      }
      // The list is built in cursor order, so index 0 holds the row with the smallest created
      // value.
      return _result;
    } finally {
      // Both the cursor and the pooled statement are released here. The statement must not be used
      // after release, because the pool can hand it to another query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * ORDER BY created DESC with LIMIT 1 picks the most recent row for this pair of locId and
   * userId. For example, with rows created at 100 and 250, the row at 250 is emitted; when no row
   * exists, the LiveData emits null.
   */
  @Override
  public LiveData<NotificationDetailsModel> getSingleNotificationDetailsModel(String locId,
      String userId) {
    final String _sql = "SELECT * FROM NotificationDetailsModel WHERE locId=? AND userId=? ORDER BY created DESC LIMIT 1";
    // The statement has two placeholders, so the pool supplies one with room for two bound
    // arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (locId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locId);
    }
    // The second placeholder is userId, matching the order in the WHERE clause: locId first, then
    // userId.
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return new ComputableLiveData<NotificationDetailsModel>() {
      private Observer _observer;

      @Override
      protected NotificationDetailsModel compute() {
        // Registration happens on the first compute() only, as in fetchAllNotificationDetails;
        // later runs reuse the same observer.
        if (_observer == null) {
          _observer = new Observer("NotificationDetailsModel") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate() schedules another compute(), which queries again with the same bound
              // arguments and publishes the newest matching row or null.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfOrgName = _cursor.getColumnIndexOrThrow("orgName");
          final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
          final int _cursorIndexOfNotifType = _cursor.getColumnIndexOrThrow("notifType");
          final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
          final int _cursorIndexOfLocName = _cursor.getColumnIndexOrThrow("locName");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
          final int _cursorIndexOfPunctualityType = _cursor.getColumnIndexOrThrow("punctualityType");
          final int _cursorIndexOfAttendanceStatus = _cursor.getColumnIndexOrThrow("attendanceStatus");
          final int _cursorIndexOfClockinTime = _cursor.getColumnIndexOrThrow("clockinTime");
          final int _cursorIndexOfClockInLocationStatus = _cursor.getColumnIndexOrThrow("clockInLocationStatus");
          final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("readStatus");
          final NotificationDetailsModel _result;
          // moveToFirst returns false when nothing matched. That case yields a null value rather
          // than an exception, and LIMIT 1 leaves at most one row to read.
          if(_cursor.moveToFirst()) {
            final String _tmpNotificationId;
            _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpOrgName;
            _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
            final String _tmpOrgId;
            _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            final String _tmpNotifType;
            _tmpNotifType = _cursor.getString(_cursorIndexOfNotifType);
            final String _tmpLocId;
            _tmpLocId = _cursor.getString(_cursorIndexOfLocId);
            final String _tmpLocName;
            _tmpLocName = _cursor.getString(_cursorIndexOfLocName);
            final long _tmpCreated;
            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
            final String _tmpPunctualityType;
            _tmpPunctualityType = _cursor.getString(_cursorIndexOfPunctualityType);
            final String _tmpAttendanceStatus;
            _tmpAttendanceStatus = _cursor.getString(_cursorIndexOfAttendanceStatus);
            final long _tmpClockinTime;
            _tmpClockinTime = _cursor.getLong(_cursorIndexOfClockinTime);
            final String _tmpClockInLocationStatus;
            _tmpClockInLocationStatus = _cursor.getString(_cursorIndexOfClockInLocationStatus);
            final boolean _tmpReadStatus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfReadStatus);
            _tmpReadStatus = _tmp != 0;
            _result = new NotificationDetailsModel(_tmpNotificationId,_tmpUserId,_tmpOrgName,_tmpOrgId,_tmpNotifType,_tmpLocId,_tmpLocName,_tmpCreated,_tmpPunctualityType,_tmpAttendanceStatus,_tmpClockinTime,_tmpClockInLocationStatus,_tmpReadStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs the same SQL as getSingleNotificationDetailsModel, but on the caller's thread and once.
   * It returns null when no row matches or when either argument is null.
   */
  @Override
  public NotificationDetailsModel getSingleNotificationDetails(String locId, String userId) {
    final String _sql = "SELECT * FROM NotificationDetailsModel WHERE locId=? AND userId=? ORDER BY created DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (locId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfOrgName = _cursor.getColumnIndexOrThrow("orgName");
      final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
      final int _cursorIndexOfNotifType = _cursor.getColumnIndexOrThrow("notifType");
      final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
      final int _cursorIndexOfLocName = _cursor.getColumnIndexOrThrow("locName");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfPunctualityType = _cursor.getColumnIndexOrThrow("punctualityType");
      final int _cursorIndexOfAttendanceStatus = _cursor.getColumnIndexOrThrow("attendanceStatus");
      final int _cursorIndexOfClockinTime = _cursor.getColumnIndexOrThrow("clockinTime");
      final int _cursorIndexOfClockInLocationStatus = _cursor.getColumnIndexOrThrow("clockInLocationStatus");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("readStatus");
      final NotificationDetailsModel _result;
      // Only the first row is read; LIMIT 1 ensures there is at most one.
      if(_cursor.moveToFirst()) {
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpOrgName;
        _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        final String _tmpNotifType;
        _tmpNotifType = _cursor.getString(_cursorIndexOfNotifType);
        final String _tmpLocId;
        _tmpLocId = _cursor.getString(_cursorIndexOfLocId);
        final String _tmpLocName;
        _tmpLocName = _cursor.getString(_cursorIndexOfLocName);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        final String _tmpPunctualityType;
        _tmpPunctualityType = _cursor.getString(_cursorIndexOfPunctualityType);
        final String _tmpAttendanceStatus;
        _tmpAttendanceStatus = _cursor.getString(_cursorIndexOfAttendanceStatus);
        final long _tmpClockinTime;
        _tmpClockinTime = _cursor.getLong(_cursorIndexOfClockinTime);
        final String _tmpClockInLocationStatus;
        _tmpClockInLocationStatus = _cursor.getString(_cursorIndexOfClockInLocationStatus);
        final boolean _tmpReadStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReadStatus);
        _tmpReadStatus = _tmp != 0;
        _result = new NotificationDetailsModel(_tmpNotificationId,_tmpUserId,_tmpOrgName,_tmpOrgId,_tmpNotifType,_tmpLocId,_tmpLocName,_tmpCreated,_tmpPunctualityType,_tmpAttendanceStatus,_tmpClockinTime,_tmpClockInLocationStatus,_tmpReadStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one notification by its id and reads only the first row of the cursor. With no match,
   * or with a null id, the result is null.
   */
  @Override
  public NotificationDetailsModel getSingleNotification(String notificationId) {
    // The SQL contains two spaces before notificationId; this has no effect on the query.
    final String _sql = "SELECT * FROM NotificationDetailsModel WHERE  notificationId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (notificationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, notificationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfOrgName = _cursor.getColumnIndexOrThrow("orgName");
      final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
      final int _cursorIndexOfNotifType = _cursor.getColumnIndexOrThrow("notifType");
      final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
      final int _cursorIndexOfLocName = _cursor.getColumnIndexOrThrow("locName");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfPunctualityType = _cursor.getColumnIndexOrThrow("punctualityType");
      final int _cursorIndexOfAttendanceStatus = _cursor.getColumnIndexOrThrow("attendanceStatus");
      final int _cursorIndexOfClockinTime = _cursor.getColumnIndexOrThrow("clockinTime");
      final int _cursorIndexOfClockInLocationStatus = _cursor.getColumnIndexOrThrow("clockInLocationStatus");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("readStatus");
      final NotificationDetailsModel _result;
      // The mapping is the same as in the other single-row readers; an empty cursor yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpOrgName;
        _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        final String _tmpNotifType;
        _tmpNotifType = _cursor.getString(_cursorIndexOfNotifType);
        final String _tmpLocId;
        _tmpLocId = _cursor.getString(_cursorIndexOfLocId);
        final String _tmpLocName;
        _tmpLocName = _cursor.getString(_cursorIndexOfLocName);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        final String _tmpPunctualityType;
        _tmpPunctualityType = _cursor.getString(_cursorIndexOfPunctualityType);
        final String _tmpAttendanceStatus;
        _tmpAttendanceStatus = _cursor.getString(_cursorIndexOfAttendanceStatus);
        final long _tmpClockinTime;
        _tmpClockinTime = _cursor.getLong(_cursorIndexOfClockinTime);
        final String _tmpClockInLocationStatus;
        _tmpClockInLocationStatus = _cursor.getString(_cursorIndexOfClockInLocationStatus);
        final boolean _tmpReadStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReadStatus);
        _tmpReadStatus = _tmp != 0;
        _result = new NotificationDetailsModel(_tmpNotificationId,_tmpUserId,_tmpOrgName,_tmpOrgId,_tmpNotifType,_tmpLocId,_tmpLocName,_tmpCreated,_tmpPunctualityType,_tmpAttendanceStatus,_tmpClockinTime,_tmpClockInLocationStatus,_tmpReadStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts all rows of one user. A null userId matches nothing and gives 0.
   */
  @Override
  public int getNotificationDetailsModelCount(String userId) {
    final String _sql = "SELECT COUNT(*) FROM NotificationDetailsModel WHERE userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) without GROUP BY produces one row, so getInt(0) reads the total. The else branch
      // returning 0 only guards against an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the user's rows whose readStatus is stored as 0, meaning false. "not readStatus" is
   * true for 0 and false for any nonzero value, so rows stored as 1, 0 and 0 give a count of 2.
   */
  @Override
  public int getReadNotificationDetailsModelCount(String userId) {
    final String _sql = "SELECT COUNT(*) FROM NotificationDetailsModel WHERE  userId=? and not readStatus";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // The single result column holds the count, and an empty cursor falls back to 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same query as getSingleNotificationDetails without the locId filter. It returns the
   * user's row with the largest created value, or null when the user has no rows. If two rows
   * share that largest value, SQLite may return either one, since no further ordering is given.
   */
  @Override
  public NotificationDetailsModel getLatestNotif(String userId) {
    final String _sql = "SELECT * FROM NotificationDetailsModel WHERE userId=? ORDER BY created DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Runs synchronously; unlike the LiveData readers, the result does not follow later changes to
    // the table.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfOrgName = _cursor.getColumnIndexOrThrow("orgName");
      final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
      final int _cursorIndexOfNotifType = _cursor.getColumnIndexOrThrow("notifType");
      final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
      final int _cursorIndexOfLocName = _cursor.getColumnIndexOrThrow("locName");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfPunctualityType = _cursor.getColumnIndexOrThrow("punctualityType");
      final int _cursorIndexOfAttendanceStatus = _cursor.getColumnIndexOrThrow("attendanceStatus");
      final int _cursorIndexOfClockinTime = _cursor.getColumnIndexOrThrow("clockinTime");
      final int _cursorIndexOfClockInLocationStatus = _cursor.getColumnIndexOrThrow("clockInLocationStatus");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("readStatus");
      final NotificationDetailsModel _result;
      // moveToFirst returns false when the user has no rows, which leads to the null branch below.
      if(_cursor.moveToFirst()) {
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpOrgName;
        _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        final String _tmpNotifType;
        _tmpNotifType = _cursor.getString(_cursorIndexOfNotifType);
        final String _tmpLocId;
        _tmpLocId = _cursor.getString(_cursorIndexOfLocId);
        final String _tmpLocName;
        _tmpLocName = _cursor.getString(_cursorIndexOfLocName);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        final String _tmpPunctualityType;
        _tmpPunctualityType = _cursor.getString(_cursorIndexOfPunctualityType);
        final String _tmpAttendanceStatus;
        _tmpAttendanceStatus = _cursor.getString(_cursorIndexOfAttendanceStatus);
        final long _tmpClockinTime;
        _tmpClockinTime = _cursor.getLong(_cursorIndexOfClockinTime);
        final String _tmpClockInLocationStatus;
        _tmpClockInLocationStatus = _cursor.getString(_cursorIndexOfClockInLocationStatus);
        final boolean _tmpReadStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReadStatus);
        _tmpReadStatus = _tmp != 0;
        _result = new NotificationDetailsModel(_tmpNotificationId,_tmpUserId,_tmpOrgName,_tmpOrgId,_tmpNotifType,_tmpLocId,_tmpLocName,_tmpCreated,_tmpPunctualityType,_tmpAttendanceStatus,_tmpClockinTime,_tmpClockInLocationStatus,_tmpReadStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor before returning the statement to the pool; both steps happen even if
      // reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
