/*
 * Stores and reads UserDefaultLocation rows through Room. Each write method runs one prepared
 * statement inside a transaction, which is committed only when the statement returns without
 * throwing. Each read method binds a parameterised query, looks up the five columns by name and
 * copies each row into a new UserDefaultLocation. The constructor builds the four write statements
 * once for reuse, while read queries are acquired on each call. The list query returns LiveData
 * that re-runs whenever Room reports that the UserDefaultLocation table has changed.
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

import com.belsavo.iclocker.database.model.UserDefaultLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public class UserDefaultLocationDao_Impl implements UserDefaultLocationDao {
  // Database that every statement runs against; it also supplies the transactions and the
  // invalidation tracker used by the LiveData query.
  private final RoomDatabase __db;

  // Writes with INSERT OR REPLACE, so a new row that clashes with an existing one on a unique
  // constraint replaces it instead of failing.
  private final EntityInsertionAdapter __insertionAdapterOfUserDefaultLocation;

  // Deletes by userId alone; the entity's other fields are ignored when matching.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserDefaultLocation;

  // Matches a row by userId and rewrites all five columns from the entity.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserDefaultLocation;

  // Shared statement for the three-argument updateRecord, which changes only locationId and
  // organizationId and leaves both dates as they were.
  private final SharedSQLiteStatement __preparedStmtOfUpdateRecord;

  public UserDefaultLocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserDefaultLocation = new EntityInsertionAdapter<UserDefaultLocation>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 5 follow this column order, and bind below uses the same indexes.
        return "INSERT OR REPLACE INTO `UserDefaultLocation`(`userId`,`organizationId`,`locationId`,`dateCreated`,`dateUpdated`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserDefaultLocation value) {
        // Null strings go through bindNull rather than bindString, so a missing field is stored as
        // SQL NULL.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getOrganizationId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrganizationId());
        }
        if (value.getLocationId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocationId());
        }
        // Both dates are primitive longs, so there is no null case to handle.
        stmt.bindLong(4, value.getDateCreated());
        stmt.bindLong(5, value.getDateUpdated());
      }
    };
    this.__deletionAdapterOfUserDefaultLocation = new EntityDeletionOrUpdateAdapter<UserDefaultLocation>(__db) {
      @Override
      public String createQuery() {
        // If no row has this userId, nothing is deleted and no error is raised.
        return "DELETE FROM `UserDefaultLocation` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserDefaultLocation value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
      }
    };
    this.__updateAdapterOfUserDefaultLocation = new EntityDeletionOrUpdateAdapter<UserDefaultLocation>(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 sets userId and parameter 6 matches it. Both are bound from the same getter,
        // so the row keeps its key while its other columns are overwritten.
        return "UPDATE OR REPLACE `UserDefaultLocation` SET `userId` = ?,`organizationId` = ?,`locationId` = ?,`dateCreated` = ?,`dateUpdated` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserDefaultLocation value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getOrganizationId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrganizationId());
        }
        if (value.getLocationId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocationId());
        }
        stmt.bindLong(4, value.getDateCreated());
        stmt.bindLong(5, value.getDateUpdated());
        // WHERE parameter: the same userId as parameter 1, so a null userId is bound as NULL and
        // matches no row.
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
      }
    };
    this.__preparedStmtOfUpdateRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders run locationId, organizationId, userId, which is not the method's
        // argument order (userId, locationId, orgId); updateRecord binds by this SQL order.
        final String _query = "UPDATE UserDefaultLocation SET locationId=?, organizationId=?  WHERE userId=?";
        return _query;
      }
    };
  }

  @Override
  public void insertUserDefaultLocation(UserDefaultLocation info) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserDefaultLocation.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(UserDefaultLocation info) {
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so callers cannot tell whether a row
      // existed.
      __deletionAdapterOfUserDefaultLocation.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(UserDefaultLocation info) {
    __db.beginTransaction();
    try {
      // A userId with no matching row updates nothing and still commits normally.
      __updateAdapterOfUserDefaultLocation.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(String userId, String locationId, String orgId) {
    // Borrows the shared compiled statement. The release in finally returns it even when binding
    // or execution throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecord.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Example: updateRecord("u1", "L2", "O3") binds L2 to 1, O3 to 2 and u1 to 3, setting
      // locationId L2 and organizationId O3 on the row whose userId is u1.
      if (locationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, locationId);
      }
      _argIndex = 2;
      if (orgId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, orgId);
      }
      _argIndex = 3;
      // A null userId binds NULL, and WHERE userId=NULL is never true in SQL, so no row changes.
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      // The count of changed rows is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRecord.release(_stmt);
    }
  }

  @Override
  public LiveData<List<UserDefaultLocation>> getSavedUsersDefaultLocations() {
    final String _sql = "SELECT * FROM UserDefaultLocation";
    // There are no arguments to bind. This query object is released only in finalize below,
    // because compute may run it many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<UserDefaultLocation>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<UserDefaultLocation> compute() {
        // The observer is created and registered on the first compute only. It is registered as a
        // weak observer, so the tracker does not keep this LiveData alive.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("UserDefaultLocation") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the data stale so compute runs again and the LiveData emits a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per run; a missing column throws before
          // any row is read.
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfOrganizationId = _cursor.getColumnIndexOrThrow("organizationId");
          final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
          final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("dateCreated");
          final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("dateUpdated");
          // The list is sized to the row count; an empty table yields an empty list, not null.
          final List<UserDefaultLocation> _result = new ArrayList<UserDefaultLocation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserDefaultLocation _item;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpOrganizationId;
            _tmpOrganizationId = _cursor.getString(_cursorIndexOfOrganizationId);
            final String _tmpLocationId;
            _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
            _item = new UserDefaultLocation();
            _item.setUserId(_tmpUserId);
            _item.setOrganizationId(_tmpOrganizationId);
            _item.setLocationId(_tmpLocationId);
            final long _tmpDateCreated;
            _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
            _item.setDateCreated(_tmpDateCreated);
            final long _tmpDateUpdated;
            _tmpDateUpdated = _cursor.getLong(_cursorIndexOfDateUpdated);
            _item.setDateUpdated(_tmpDateUpdated);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared query object when this LiveData source is garbage collected, since
        // every recompute reuses it.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public UserDefaultLocation getSingleUserDefaultLocation(String userId) {
    final String _sql = "SELECT * FROM UserDefaultLocation WHERE userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, which matches no row, so the method returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfOrganizationId = _cursor.getColumnIndexOrThrow("organizationId");
      final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
      final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("dateCreated");
      final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("dateUpdated");
      final UserDefaultLocation _result;
      // Only the first row is read; if several rows match, the rest are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpOrganizationId;
        _tmpOrganizationId = _cursor.getString(_cursorIndexOfOrganizationId);
        final String _tmpLocationId;
        _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
        _result = new UserDefaultLocation();
        _result.setUserId(_tmpUserId);
        _result.setOrganizationId(_tmpOrganizationId);
        _result.setLocationId(_tmpLocationId);
        final long _tmpDateCreated;
        _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
        _result.setDateCreated(_tmpDateCreated);
        final long _tmpDateUpdated;
        _tmpDateUpdated = _cursor.getLong(_cursorIndexOfDateUpdated);
        _result.setDateUpdated(_tmpDateUpdated);
      } else {
        // No match returns null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released only after the cursor is closed, on both the normal and the
      // exception path.
      _statement.release();
    }
  }

  @Override
  public UserDefaultLocation getSingleUserOffline(String uId, String lId) {
    // A row is returned only when both userId and locationId match; the two are bound in that
    // order.
    final String _sql = "SELECT * FROM UserDefaultLocation WHERE userId=? AND locationId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uId);
    }
    _argIndex = 2;
    if (lId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfOrganizationId = _cursor.getColumnIndexOrThrow("organizationId");
      final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
      final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("dateCreated");
      final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("dateUpdated");
      final UserDefaultLocation _result;
      if(_cursor.moveToFirst()) {
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpOrganizationId;
        _tmpOrganizationId = _cursor.getString(_cursorIndexOfOrganizationId);
        final String _tmpLocationId;
        _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
        _result = new UserDefaultLocation();
        _result.setUserId(_tmpUserId);
        _result.setOrganizationId(_tmpOrganizationId);
        _result.setLocationId(_tmpLocationId);
        final long _tmpDateCreated;
        _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
        _result.setDateCreated(_tmpDateCreated);
        final long _tmpDateUpdated;
        _tmpDateUpdated = _cursor.getLong(_cursorIndexOfDateUpdated);
        _result.setDateUpdated(_tmpDateUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
