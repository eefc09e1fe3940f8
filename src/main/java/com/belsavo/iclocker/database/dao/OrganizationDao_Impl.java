/*
 * Stores and reads Organization rows in a Room database. The constructor builds four pieces once
 * and the write methods reuse them: an INSERT OR REPLACE adapter, a delete adapter and an update
 * adapter that both match on orgId, and a shared delete-by-user statement. Each write method runs
 * inside a transaction that is marked successful only after its statement returns, so an exception
 * lets endTransaction roll the work back. Reads build a new query on each call.
 * fetchAllOrganizations returns LiveData that recomputes whenever the Organization table is
 * invalidated, while getSingleOrganization queries right away and returns the first match or null.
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

import com.belsavo.iclocker.database.model.Organization;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class OrganizationDao_Impl implements OrganizationDao {
  /**
   * The database that every adapter, statement and query here runs against; transactions begin and
   * end on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfOrganization;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOrganization;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfOrganization;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrganizationForUser;

  public OrganizationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE deletes and replaces a row that conflicts on a unique or primary key
    // instead of failing. The bind order must follow the column list: id is 1 and timeUpdated is
    // 9.
    this.__insertionAdapterOfOrganization = new EntityInsertionAdapter<Organization>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Organization`(`id`,`orgId`,`name`,`orgCode`,`logoUrl`,`sector`,`orgRole`,`userId`,`timeUpdated`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Organization value) {
        // id and timeUpdated are primitives and are bound directly; each String field is
        // null-checked so that a null becomes SQL NULL.
        stmt.bindLong(1, value.id);
        if (value.orgId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.orgId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.orgCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.orgCode);
        }
        if (value.logoUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.logoUrl);
        }
        if (value.sector == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.sector);
        }
        if (value.orgRole == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.orgRole);
        }
        if (value.userId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.userId);
        }
        stmt.bindLong(9, value.timeUpdated);
      }
    };
    // Matches on orgId alone, so every row with that orgId is removed whatever its userId; a null
    // orgId binds NULL, and `orgId = NULL` matches no row.
    this.__deletionAdapterOfOrganization = new EntityDeletionOrUpdateAdapter<Organization>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Organization` WHERE `orgId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Organization value) {
        if (value.orgId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.orgId);
        }
      }
    };
    this.__updateAdapterOfOrganization = new EntityDeletionOrUpdateAdapter<Organization>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: 1 to 9 carry the new values, and 10 is the orgId in the WHERE clause;
        // OR ABORT stops the statement on a constraint violation.
        return "UPDATE OR ABORT `Organization` SET `id` = ?,`orgId` = ?,`name` = ?,`orgCode` = ?,`logoUrl` = ?,`sector` = ?,`orgRole` = ?,`userId` = ?,`timeUpdated` = ? WHERE `orgId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Organization value) {
        stmt.bindLong(1, value.id);
        if (value.orgId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.orgId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.orgCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.orgCode);
        }
        if (value.logoUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.logoUrl);
        }
        if (value.sector == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.sector);
        }
        if (value.orgRole == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.orgRole);
        }
        if (value.userId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.userId);
        }
        stmt.bindLong(9, value.timeUpdated);
        // orgId is bound a second time for the WHERE clause, so the row is found by the same orgId
        // that is written back, and orgId itself never changes.
        if (value.orgId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.orgId);
        }
      }
    };
    // The statement is compiled once and then lent out through acquire and release, so it can be
    // reused across calls.
    this.__preparedStmtOfDeleteOrganizationForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Organization WHERE userId=?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrganization(Organization organization) {
    // setTransactionSuccessful is reached only if the insert does not throw; otherwise
    // endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrganization.insert(organization);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultipleOrganizations(List<Organization> organizationList) {
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so either all rows commit or none do; an
      // empty list commits nothing.
      __insertionAdapterOfOrganization.insert(organizationList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(Organization organization) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfOrganization.handle(organization);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(Organization organization) {
    __db.beginTransaction();
    try {
      __updateAdapterOfOrganization.handle(organization);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOrganizationForUser(String userId) {
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it goes back to the shared slot even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrganizationForUser.acquire();
    __db.beginTransaction();
    try {
      // A null userId binds NULL, and `userId = NULL` is never true, so no rows are deleted.
      if (userId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrganizationForUser.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Organization>> fetchAllOrganizations(String userId) {
    final String _sql = "SELECT * FROM Organization WHERE userId=?";
    // Gets a pooled query with one argument slot, which is bound once here and reused by every
    // recomputation below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // compute runs when the LiveData becomes active and again after each invalidate(), and its
    // result is posted to observers.
    return new ComputableLiveData<List<Organization>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Organization> compute() {
        // The observer is created and registered only on the first compute. It is held weakly, so
        // the tracker does not keep this LiveData alive, and any change to the Organization table
        // triggers a recompute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Organization") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same _statement is queried on every recomputation, so it is not released here; it is
        // released in finalize once this object is collected.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter; a
          // missing column throws IllegalArgumentException.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfOrgCode = _cursor.getColumnIndexOrThrow("orgCode");
          final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logoUrl");
          final int _cursorIndexOfSector = _cursor.getColumnIndexOrThrow("sector");
          final int _cursorIndexOfOrgRole = _cursor.getColumnIndexOrThrow("orgRole");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfTimeUpdated = _cursor.getColumnIndexOrThrow("timeUpdated");
          // The list is sized to the row count; no matching rows gives an empty list, not null.
          final List<Organization> _result = new ArrayList<Organization>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Organization _item;
            _item = new Organization();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.orgId = _cursor.getString(_cursorIndexOfOrgId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.orgCode = _cursor.getString(_cursorIndexOfOrgCode);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.sector = _cursor.getString(_cursorIndexOfSector);
            _item.orgRole = _cursor.getString(_cursorIndexOfOrgRole);
            _item.userId = _cursor.getString(_cursorIndexOfUserId);
            _item.timeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
            _result.add(_item);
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
  public Organization getSingleOrganization(String organizationId, String userId) {
    final String _sql = "SELECT * FROM Organization WHERE orgId=? AND userId=?";
    // Two argument slots, bound in order: organizationId first, then userId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (organizationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, organizationId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfOrgCode = _cursor.getColumnIndexOrThrow("orgCode");
      final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logoUrl");
      final int _cursorIndexOfSector = _cursor.getColumnIndexOrThrow("sector");
      final int _cursorIndexOfOrgRole = _cursor.getColumnIndexOrThrow("orgRole");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfTimeUpdated = _cursor.getColumnIndexOrThrow("timeUpdated");
      final Organization _result;
      // Only the first row is read; any further matches are ignored, and no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new Organization();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.orgId = _cursor.getString(_cursorIndexOfOrgId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.orgCode = _cursor.getString(_cursorIndexOfOrgCode);
        _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _result.sector = _cursor.getString(_cursorIndexOfSector);
        _result.orgRole = _cursor.getString(_cursorIndexOfOrgRole);
        _result.userId = _cursor.getString(_cursorIndexOfUserId);
        _result.timeUpdated = _cursor.getLong(_cursorIndexOfTimeUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData query, this statement is used once, so it is released as soon as the
      // cursor is closed.
      _statement.release();
    }
  }
}
