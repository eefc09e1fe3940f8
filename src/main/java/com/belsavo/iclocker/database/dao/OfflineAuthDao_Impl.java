/*
 * Implements OfflineAuthDao on a Room database for the OfflineAuth table, whose rows hold five
 * nullable text columns and whose delete and update statements match rows by jobTag. The
 * constructor builds one reusable statement holder per write operation. Each write method runs its
 * holder inside a database transaction, so a thrown exception rolls the change back. Reads bind
 * their arguments into a pooled query, map each cursor row to an OfflineAuth through its setters,
 * and return the query to the pool when done. The two LiveData reads instead keep their query for
 * the LiveData's lifetime and rerun it whenever the table changes.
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

import com.belsavo.iclocker.database.model.OfflineAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class OfflineAuthDao_Impl implements OfflineAuthDao {
  /**
   * Database shared by every adapter and statement below; its transactions and invalidation
   * tracker drive all the methods.
   */
  private final RoomDatabase __db;

  /**
   * Compiled once per database and reused by both insert methods.
   */
  private final EntityInsertionAdapter __insertionAdapterOfOfflineAuth;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOfflineAuth;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfOfflineAuth;

  /**
   * Holds one compiled delete-by-jobTag statement that deleteSingleOfflineAuthRecord acquires, and
   * must release after each use so that later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSingleOfflineAuthRecord;

  public OfflineAuthDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineAuth = new EntityInsertionAdapter<OfflineAuth>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an insert that hits a uniqueness conflict first deletes the clashing
        // row, so inserting an object whose key already exists overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `OfflineAuth`(`jobTag`,`userId`,`smileUserId`,`smileJobId`,`clockInRequest`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineAuth value) {
        // Placeholders are 1-based and follow the column order of the INSERT; a null getter value
        // is stored as SQL NULL.
        if (value.getJobTag() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getJobTag());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getSmileUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSmileUserId());
        }
        if (value.getSmileJobId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSmileJobId());
        }
        if (value.getClockInRequest() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getClockInRequest());
        }
      }
    };
    this.__deletionAdapterOfOfflineAuth = new EntityDeletionOrUpdateAdapter<OfflineAuth>(__db) {
      @Override
      public String createQuery() {
        // Only jobTag is bound, so the other fields of the object passed in play no part in which
        // row is deleted.
        return "DELETE FROM `OfflineAuth` WHERE `jobTag` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineAuth value) {
        // A null jobTag binds NULL, and since NULL = NULL is not true in SQL, the delete then
        // removes nothing.
        if (value.getJobTag() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getJobTag());
        }
      }
    };
    this.__updateAdapterOfOfflineAuth = new EntityDeletionOrUpdateAdapter<OfflineAuth>(__db) {
      @Override
      public String createQuery() {
        // The SET list rewrites all five columns, jobTag included, and the WHERE takes jobTag as
        // the sixth argument. OR ABORT makes a constraint conflict fail the statement and throw.
        return "UPDATE OR ABORT `OfflineAuth` SET `jobTag` = ?,`userId` = ?,`smileUserId` = ?,`smileJobId` = ?,`clockInRequest` = ? WHERE `jobTag` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineAuth value) {
        if (value.getJobTag() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getJobTag());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getSmileUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSmileUserId());
        }
        if (value.getSmileJobId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSmileJobId());
        }
        if (value.getClockInRequest() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getClockInRequest());
        }
        // Position 6 feeds the WHERE clause, so an object with jobTag "A" binds "A" at both 1 and
        // 6, and the row whose jobTag is "A" is rewritten in place.
        if (value.getJobTag() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getJobTag());
        }
      }
    };
    this.__preparedStmtOfDeleteSingleOfflineAuthRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same predicate as the deletion adapter, but it takes a bare jobTag string instead of an
        // OfflineAuth.
        final String _query = "DELETE FROM OfflineAuth WHERE jobTag=?";
        return _query;
      }
    };
  }

  @Override
  public void insertOfflineAuthObject(OfflineAuth offlineAuth) {
    // The transaction wraps a single insert; endTransaction in finally commits only if
    // setTransactionSuccessful was reached, otherwise it rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineAuth.insert(offlineAuth);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultipleOfflineAuthObjects(List<OfflineAuth> offlineAuth) {
    __db.beginTransaction();
    try {
      // All list elements are inserted inside one transaction, so either every row is written or,
      // if one insert throws, none are.
      __insertionAdapterOfOfflineAuth.insert(offlineAuth);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOfflineAuthRecord(OfflineAuth offlineAuth) {
    __db.beginTransaction();
    try {
      // handle returns the count of deleted rows, which is discarded, so deleting a record that is
      // not stored fails silently.
      __deletionAdapterOfOfflineAuth.handle(offlineAuth);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOfflineAuthRecord(OfflineAuth offlineAuth) {
    __db.beginTransaction();
    try {
      // The affected-row count is dropped, so an object whose jobTag matches no row updates
      // nothing and raises no error.
      __updateAdapterOfOfflineAuth.handle(offlineAuth);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSingleOfflineAuthRecord(String jobTag) {
    // Acquired before the transaction so that the finally block can always release it, even when
    // binding or executing throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSingleOfflineAuthRecord.acquire();
    __db.beginTransaction();
    try {
      if (jobTag == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, jobTag);
      }
      // executeUpdateDelete returns the number of deleted rows, which is ignored here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release runs after endTransaction. Skipping it would leave the shared statement checked
      // out, so later acquires would compile a fresh statement each time.
      __preparedStmtOfDeleteSingleOfflineAuthRecord.release(_stmt);
    }
  }

  @Override
  public OfflineAuth getSavedAuthValues(String jobTag) {
    final String _sql = "SELECT * FROM OfflineAuth WHERE jobTag=?";
    // Takes a pooled query with room for one argument; the finally block releases it back to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jobTag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jobTag);
    }
    // Runs synchronously on the calling thread and reads the whole result through the cursor
    // before returning.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name once; a result missing any of them throws
      // IllegalArgumentException here.
      final int _cursorIndexOfJobTag = _cursor.getColumnIndexOrThrow("jobTag");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSmileUserId = _cursor.getColumnIndexOrThrow("smileUserId");
      final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
      final int _cursorIndexOfClockInRequest = _cursor.getColumnIndexOrThrow("clockInRequest");
      final OfflineAuth _result;
      // Only the first row is read. If several rows share the jobTag the rest are ignored, and
      // when nothing matches the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new OfflineAuth();
        final String _tmpJobTag;
        // getString returns null for a NULL column, so nullable fields come back as null.
        _tmpJobTag = _cursor.getString(_cursorIndexOfJobTag);
        _result.setJobTag(_tmpJobTag);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpSmileUserId;
        _tmpSmileUserId = _cursor.getString(_cursorIndexOfSmileUserId);
        _result.setSmileUserId(_tmpSmileUserId);
        final String _tmpSmileJobId;
        _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
        _result.setSmileJobId(_tmpSmileJobId);
        final String _tmpClockInRequest;
        _tmpClockInRequest = _cursor.getString(_cursorIndexOfClockInRequest);
        _result.setClockInRequest(_tmpClockInRequest);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<OfflineAuth>> getSavedAuthValues() {
    final String _sql = "SELECT * FROM OfflineAuth";
    // Unlike the one-shot reads, this query is not released after it runs; compute reuses it on
    // every recomputation, so its release waits for finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<OfflineAuth>>() {
      // Created on the first compute and then kept, so each LiveData registers exactly one
      // observer.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<OfflineAuth> compute() {
        // Registering inside compute rather than at construction defers tracking until the
        // LiveData is first computed.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("OfflineAuth") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to the OfflineAuth table marks this LiveData stale, which triggers a
              // fresh compute that requeries the whole table.
              invalidate();
            }
          };
          // A weak observer lets the tracker drop it once this LiveData is no longer referenced,
          // so the subscription does not keep the LiveData alive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfJobTag = _cursor.getColumnIndexOrThrow("jobTag");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfSmileUserId = _cursor.getColumnIndexOrThrow("smileUserId");
          final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
          final int _cursorIndexOfClockInRequest = _cursor.getColumnIndexOrThrow("clockInRequest");
          // Capacity comes from getCount to avoid resizing; an empty table yields an empty list,
          // never null.
          final List<OfflineAuth> _result = new ArrayList<OfflineAuth>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineAuth _item;
            _item = new OfflineAuth();
            final String _tmpJobTag;
            _tmpJobTag = _cursor.getString(_cursorIndexOfJobTag);
            _item.setJobTag(_tmpJobTag);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final String _tmpSmileUserId;
            _tmpSmileUserId = _cursor.getString(_cursorIndexOfSmileUserId);
            _item.setSmileUserId(_tmpSmileUserId);
            final String _tmpSmileJobId;
            _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
            _item.setSmileJobId(_tmpSmileJobId);
            final String _tmpClockInRequest;
            _tmpClockInRequest = _cursor.getString(_cursorIndexOfClockInRequest);
            _item.setClockInRequest(_tmpClockInRequest);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query to the pool only when this object is garbage-collected, since compute
        // may still need it until then.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<OfflineAuth> getSavedAuthValuesList() {
    final String _sql = "SELECT * FROM OfflineAuth";
    // Same query as the LiveData variant, but evaluated once on the calling thread; the query is
    // released right after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfJobTag = _cursor.getColumnIndexOrThrow("jobTag");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSmileUserId = _cursor.getColumnIndexOrThrow("smileUserId");
      final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
      final int _cursorIndexOfClockInRequest = _cursor.getColumnIndexOrThrow("clockInRequest");
      final List<OfflineAuth> _result = new ArrayList<OfflineAuth>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineAuth _item;
        _item = new OfflineAuth();
        final String _tmpJobTag;
        _tmpJobTag = _cursor.getString(_cursorIndexOfJobTag);
        _item.setJobTag(_tmpJobTag);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSmileUserId;
        _tmpSmileUserId = _cursor.getString(_cursorIndexOfSmileUserId);
        _item.setSmileUserId(_tmpSmileUserId);
        final String _tmpSmileJobId;
        _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
        _item.setSmileJobId(_tmpSmileJobId);
        final String _tmpClockInRequest;
        _tmpClockInRequest = _cursor.getString(_cursorIndexOfClockInRequest);
        _item.setClockInRequest(_tmpClockInRequest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<OfflineAuth> getSingleOfflineAuthObject(final String userId, final String jobTag) {
    final String _sql = "SELECT * FROM OfflineAuth WHERE userId=? AND jobTag=?";
    // Both arguments are bound once, before the LiveData exists, so every recompute reuses the
    // same userId and jobTag.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (jobTag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jobTag);
    }
    return new ComputableLiveData<OfflineAuth>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected OfflineAuth compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("OfflineAuth") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfJobTag = _cursor.getColumnIndexOrThrow("jobTag");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfSmileUserId = _cursor.getColumnIndexOrThrow("smileUserId");
          final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
          final int _cursorIndexOfClockInRequest = _cursor.getColumnIndexOrThrow("clockInRequest");
          final OfflineAuth _result;
          // Emits null when no row matches both userId and jobTag, including after the matching
          // row is deleted, since the deletion also triggers a recompute.
          if(_cursor.moveToFirst()) {
            _result = new OfflineAuth();
            final String _tmpJobTag;
            _tmpJobTag = _cursor.getString(_cursorIndexOfJobTag);
            _result.setJobTag(_tmpJobTag);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _result.setUserId(_tmpUserId);
            final String _tmpSmileUserId;
            _tmpSmileUserId = _cursor.getString(_cursorIndexOfSmileUserId);
            _result.setSmileUserId(_tmpSmileUserId);
            final String _tmpSmileJobId;
            _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
            _result.setSmileJobId(_tmpSmileJobId);
            final String _tmpClockInRequest;
            _tmpClockInRequest = _cursor.getString(_cursorIndexOfClockInRequest);
            _result.setClockInRequest(_tmpClockInRequest);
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
}
