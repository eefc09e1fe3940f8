/*
 * Implements ClockInLogDao on a Room database for the ClockInLog table. Write statements are
 * compiled once in the constructor and reused. Reads build a bound RoomSQLiteQuery per call and
 * map each cursor row to a ClockInLog by column name. Each write runs inside a transaction on the
 * shared __db and is marked successful only after the statement returns, so an exception rolls it
 * back. The LiveData reads rerun their query whenever the invalidation tracker reports a change to
 * ClockInLog, so writes through this class refresh open observers. Null string arguments are bound
 * as SQL NULL, and a WHERE clause comparing a column with NULL by '=' matches no rows.
 */
package com.belsavo.iclocker.database.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.belsavo.iclocker.database.model.ClockInLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ClockInLogDao_Impl implements ClockInLogDao {
  /**
   * Database shared by every method here for transactions, queries and invalidation tracking. It
   * is supplied by the caller and never reassigned.
   */
  private final RoomDatabase __db;

  /**
   * Reused insert statement. With INSERT OR REPLACE, a row that conflicts with an existing row's
   * unique constraint replaces that row instead of failing the insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfClockInLog;

  /**
   * Deletes by locationId rather than by id, so handling one entity removes every row that shares
   * its locationId.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfClockInLog;

  /**
   * Update keyed on locationId. Every row with the entity's locationId receives all six values,
   * and a constraint conflict aborts the statement.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfClockInLog;

  /**
   * One compiled DELETE-by-userId statement shared across calls. Each acquire must be paired with
   * a release so that the statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteClockInLogForUser;

  public ClockInLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClockInLog = new EntityInsertionAdapter<ClockInLog>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 6 in bind below. Reordering one without
        // the other writes values into the wrong columns.
        return "INSERT OR REPLACE INTO `ClockInLog`(`id`,`locationId`,`userId`,`actionType`,`timeOfAction`,`status`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClockInLog value) {
        // Each nullable string falls back to bindNull, so an absent value is stored as SQL NULL
        // instead of being skipped.
        stmt.bindLong(1, value.id);
        if (value.locationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.locationId);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.actionType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.actionType);
        }
        stmt.bindLong(5, value.getTimeOfAction());
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStatus());
        }
      }
    };
    this.__deletionAdapterOfClockInLog = new EntityDeletionOrUpdateAdapter<ClockInLog>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ClockInLog` WHERE `locationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClockInLog value) {
        if (value.locationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.locationId);
        }
      }
    };
    this.__updateAdapterOfClockInLog = new EntityDeletionOrUpdateAdapter<ClockInLog>(__db) {
      @Override
      public String createQuery() {
        // Indexes 1 to 6 supply the new values and index 7 supplies the WHERE key.
        return "UPDATE OR ABORT `ClockInLog` SET `id` = ?,`locationId` = ?,`userId` = ?,`actionType` = ?,`timeOfAction` = ?,`status` = ? WHERE `locationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClockInLog value) {
        stmt.bindLong(1, value.id);
        if (value.locationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.locationId);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.actionType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.actionType);
        }
        stmt.bindLong(5, value.getTimeOfAction());
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStatus());
        }
        // Index 7 is the same locationId written at index 2, so the matched rows keep their
        // locationId. Only id, userId, actionType, timeOfAction and status actually change.
        if (value.locationId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.locationId);
        }
      }
    };
    this.__preparedStmtOfDeleteClockInLogForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ClockInLog WHERE userId=?";
        return _query;
      }
    };
  }

  @Override
  public void insertClockInLog(final ClockInLog clockInLog) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfClockInLog.insert(clockInLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultipleClockInLogs(final List<ClockInLog> clockInLog) {
    __db.beginTransaction();
    try {
      // The whole list goes into one transaction, so a failure on any element rolls back every
      // element. An empty list commits nothing.
      __insertionAdapterOfClockInLog.insert(clockInLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(final ClockInLog entry) {
    __db.beginTransaction();
    try {
      // Removes every row whose locationId equals entry.locationId. A null locationId matches
      // nothing.
      __deletionAdapterOfClockInLog.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(final ClockInLog clockInLog) {
    __db.beginTransaction();
    try {
      // Runs the locationId-keyed update described at the adapter. A constraint conflict throws,
      // which skips the success mark and rolls the update back.
      __updateAdapterOfClockInLog.handle(clockInLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteClockInLogForUser(final String userId) {
    // The shared statement is acquired before the transaction begins. It is released in finally
    // after endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteClockInLogForUser.acquire();
    __db.beginTransaction();
    try {
      if (userId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, userId);
      }
      // Removes every log for the user. A null userId deletes nothing, because userId=NULL is
      // never true.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteClockInLogForUser.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ClockInLog>> fetchAllClockInLogs(final String userId) {
    final String _sql = "SELECT * FROM ClockInLog WHERE userId=?";
    // This query is bound once and captured by the returned LiveData, which reuses it on every
    // refresh. It is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return new ComputableLiveData<List<ClockInLog>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ClockInLog> compute() {
        // The observer is created on the first compute and registered weakly. It stays alive only
        // while _observer references it. Any change to ClockInLog calls invalidate, which
        // schedules compute again.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("ClockInLog") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each compute opens a fresh cursor on the same bound statement and closes it in finally
        // before returning.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name, so a missing column throws IllegalArgumentException
          // instead of reading the wrong field.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfActionType = _cursor.getColumnIndexOrThrow("actionType");
          final int _cursorIndexOfTimeOfAction = _cursor.getColumnIndexOrThrow("timeOfAction");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          // The list is presized to the row count. No matching rows yields an empty list, never
          // null.
          final List<ClockInLog> _result = new ArrayList<ClockInLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ClockInLog _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpLocationId;
            // For a column stored as NULL, getString returns null, so absent strings round-trip as
            // null.
            _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpActionType;
            _tmpActionType = _cursor.getString(_cursorIndexOfActionType);
            final long _tmpTimeOfAction;
            _tmpTimeOfAction = _cursor.getLong(_cursorIndexOfTimeOfAction);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _item = new ClockInLog();
            _item.id = _tmpId;
            _item.locationId = _tmpLocationId;
            _item.userId = _tmpUserId;
            _item.actionType = _tmpActionType;
            _item.setTimeOfAction(_tmpTimeOfAction);
            _item.setStatus(_tmpStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query is returned to Room's pool only when this object is finalized, because
        // every refresh needs it.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Returns at most the five latest matching rows, newest timeOfAction first. The cursor and query
   * are released in finally, even if mapping throws.
   */
  @Override
  public List<ClockInLog> fetchFiveClockInLogs(final String userId) {
    // Worked example: six logs for the user at times 1 to 6 come back as times 6, 5, 4, 3, 2.
    final String _sql = "SELECT * FROM ClockInLog WHERE userId=? ORDER BY timeOfAction DESC LIMIT 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Runs synchronously on the calling thread and returns a finished list, unlike the observed
    // fetchAllClockInLogs.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfActionType = _cursor.getColumnIndexOrThrow("actionType");
      final int _cursorIndexOfTimeOfAction = _cursor.getColumnIndexOrThrow("timeOfAction");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final List<ClockInLog> _result = new ArrayList<ClockInLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClockInLog _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpLocationId;
        _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpActionType;
        _tmpActionType = _cursor.getString(_cursorIndexOfActionType);
        final long _tmpTimeOfAction;
        _tmpTimeOfAction = _cursor.getLong(_cursorIndexOfTimeOfAction);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item = new ClockInLog();
        _item.id = _tmpId;
        _item.locationId = _tmpLocationId;
        _item.userId = _tmpUserId;
        _item.actionType = _tmpActionType;
        _item.setTimeOfAction(_tmpTimeOfAction);
        _item.setStatus(_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<ClockInLog> getSingleClockInLog(final String locId, final String usrId) {
    // Same SQL as getClockInLog, but observed. The LiveData emits the newest log for this location
    // and user, or null when there is none, and emits again after any ClockInLog change.
    final String _sql = "SELECT * FROM ClockInLog WHERE locationId=? AND userId=? ORDER BY timeOfAction DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (locId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locId);
    }
    // Parameters bind in SQL order: index 1 is locationId and index 2 is userId.
    _argIndex = 2;
    if (usrId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, usrId);
    }
    return new ComputableLiveData<ClockInLog>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected ClockInLog compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("ClockInLog") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfActionType = _cursor.getColumnIndexOrThrow("actionType");
          final int _cursorIndexOfTimeOfAction = _cursor.getColumnIndexOrThrow("timeOfAction");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final ClockInLog _result;
          // LIMIT 1 leaves at most one row. No match produces null rather than an exception.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpLocationId;
            _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpActionType;
            _tmpActionType = _cursor.getString(_cursorIndexOfActionType);
            final long _tmpTimeOfAction;
            _tmpTimeOfAction = _cursor.getLong(_cursorIndexOfTimeOfAction);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _result = new ClockInLog();
            _result.id = _tmpId;
            _result.locationId = _tmpLocationId;
            _result.userId = _tmpUserId;
            _result.actionType = _tmpActionType;
            _result.setTimeOfAction(_tmpTimeOfAction);
            _result.setStatus(_tmpStatus);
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

  @Override
  public ClockInLog getClockInLog(final String locId, final String usrId) {
    // Synchronous counterpart of getSingleClockInLog. When two logs share the newest timeOfAction,
    // SQLite chooses which one is returned.
    final String _sql = "SELECT * FROM ClockInLog WHERE locationId=? AND userId=? ORDER BY timeOfAction DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (locId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locId);
    }
    _argIndex = 2;
    if (usrId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, usrId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfActionType = _cursor.getColumnIndexOrThrow("actionType");
      final int _cursorIndexOfTimeOfAction = _cursor.getColumnIndexOrThrow("timeOfAction");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final ClockInLog _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpLocationId;
        _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpActionType;
        _tmpActionType = _cursor.getString(_cursorIndexOfActionType);
        final long _tmpTimeOfAction;
        _tmpTimeOfAction = _cursor.getLong(_cursorIndexOfTimeOfAction);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _result = new ClockInLog();
        _result.id = _tmpId;
        _result.locationId = _tmpLocationId;
        _result.userId = _tmpUserId;
        _result.actionType = _tmpActionType;
        _result.setTimeOfAction(_tmpTimeOfAction);
        _result.setStatus(_tmpStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the query are released even if reading a column throws.
      _statement.release();
    }
  }

  @Override
  public int getClockInLogCount(final String usrId) {
    // COUNT(*) always yields one row, so the 0 fallback below only covers a cursor with no rows.
    final String _sql = "SELECT COUNT(*) FROM ClockInLog WHERE userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (usrId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, usrId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // The count is read by position, because column 0 is the only column in this result.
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
}
