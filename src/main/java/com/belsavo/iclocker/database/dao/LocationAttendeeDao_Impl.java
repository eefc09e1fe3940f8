/*
 * Implements LocationAttendeeDao for the Attendee table on top of a RoomDatabase. Writes use
 * adapters and shared statements built once in the constructor, and each write runs in its own
 * transaction; delete and update match rows by email. Reads either run once on the caller's thread
 * and return a list or a single row, or wrap the query in a LiveData that runs it again whenever
 * the Attendee table changes. Every read turns a cursor row into an Attendee the same way,
 * converting the three integer flag columns to booleans.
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

import com.belsavo.iclocker.database.model.Attendee;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Written by hand in the form Room generates, because the annotation processor is not run. Query
 * arguments are bound by the DAO's parameter names, in the order their placeholders appear in the
 * SQL, as Room would bind them.
 */
@SuppressWarnings("unchecked")
public class LocationAttendeeDao_Impl implements LocationAttendeeDao {
  /**
   * The database every statement runs on; it also supplies the invalidation tracker that the
   * LiveData queries listen to.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement for a whole Attendee row; both the single and
   * the list insert use it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAttendee;

  /**
   * Deletes the row whose email equals the entity's email; no other field of the entity is read.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAttendee;

  /**
   * Rewrites all fifteen columns of the row whose email matches, email included.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAttendee;

  /**
   * Reused for every updateAttendeeImage call; each acquire must be paired with a release, as that
   * method does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAttendeeImage;

  /**
   * Reused for every deleteRecordForLocation call, with the same acquire and release pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecordForLocation;

  /**
   * Only builds the adapters and statement holders; nothing touches the database until a DAO
   * method runs.
   */
  public LocationAttendeeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAttendee = new EntityInsertionAdapter<Attendee>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the bind positions 1 to 15 in bind(); keep both in step.
        return "INSERT OR REPLACE INTO `Attendee`(`email`,`firstName`,`lastName`,`locationId`,`orgId`,`approvalStatus`,`smileId`,`userId`,`smileJobId`,`phoneCode`,`userImage`,`phone`,`active`,`enrolled`,`mainImage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Attendee value) {
        // Each text column binds NULL when its getter returns null, because bindString rejects a
        // null value.
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastName());
        }
        if (value.getLocationId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocationId());
        }
        if (value.getOrgId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOrgId());
        }
        if (value.getApprovalStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getApprovalStatus());
        }
        if (value.getSmileId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSmileId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserId());
        }
        if (value.getSmileJobId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSmileJobId());
        }
        if (value.getPhoneCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhoneCode());
        }
        if (value.getUserImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUserImage());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPhone());
        }
        // SQLite has no boolean type, so each flag is stored as 1 or 0; the reads below turn any
        // nonzero value back into true.
        final int _tmp;
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEnrolled() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isMainImage() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
      }
    };
    // With a null email the WHERE compares against NULL, which is never true in SQL, so nothing is
    // deleted.
    this.__deletionAdapterOfAttendee = new EntityDeletionOrUpdateAdapter<Attendee>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Attendee` WHERE `email` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Attendee value) {
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
      }
    };
    this.__updateAdapterOfAttendee = new EntityDeletionOrUpdateAdapter<Attendee>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: if the new values break a constraint, the statement fails and throws, and the
        // caller's transaction is then not marked successful.
        return "UPDATE OR ABORT `Attendee` SET `email` = ?,`firstName` = ?,`lastName` = ?,`locationId` = ?,`orgId` = ?,`approvalStatus` = ?,`smileId` = ?,`userId` = ?,`smileJobId` = ?,`phoneCode` = ?,`userImage` = ?,`phone` = ?,`active` = ?,`enrolled` = ?,`mainImage` = ? WHERE `email` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Attendee value) {
        // Positions 1 to 15 follow the SET list in the query, which has the same column order as
        // the insert.
        if (value.getEmail() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEmail());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastName());
        }
        if (value.getLocationId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocationId());
        }
        if (value.getOrgId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOrgId());
        }
        if (value.getApprovalStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getApprovalStatus());
        }
        if (value.getSmileId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSmileId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserId());
        }
        if (value.getSmileJobId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSmileJobId());
        }
        if (value.getPhoneCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhoneCode());
        }
        if (value.getUserImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUserImage());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPhone());
        }
        // Flags are bound as 1 or 0, as in the insert.
        final int _tmp;
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEnrolled() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isMainImage() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        // Position 16 is the WHERE email, bound again after the 15 SET values.
        if (value.getEmail() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEmail());
        }
      }
    };
    // Changes only the image path and the main-image flag; every other column of the row is left
    // as it is.
    this.__preparedStmtOfUpdateAttendeeImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Attendee SET userImage=?, mainImage=? WHERE email=?";
        return _query;
      }
    };
    // Removes every row of one location, active or not.
    this.__preparedStmtOfDeleteRecordForLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Attendee WHERE locationId=?";
        return _query;
      }
    };
  }

  @Override
  public void insertLocationAttendee(Attendee Location) {
    // setTransactionSuccessful is reached only when insert returns normally; if it throws,
    // endTransaction in finally rolls the insert back.
    __db.beginTransaction();
    try {
      // INSERT OR REPLACE: a row that conflicts with a stored one on a unique key replaces it
      // instead of failing.
      __insertionAdapterOfAttendee.insert(Location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultipleLocationAttendees(List<Attendee> locations) {
    // One transaction covers the whole list, so if any row fails, none of them is kept; an empty
    // list commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAttendee.insert(locations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(Attendee location) {
    __db.beginTransaction();
    try {
      // The count of changed rows that handle returns is not used, so an Attendee whose email is
      // not stored changes nothing and raises no error.
      __updateAdapterOfAttendee.handle(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(Attendee entry) {
    __db.beginTransaction();
    try {
      // Only the email of entry is used to find the row to remove.
      __deletionAdapterOfAttendee.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAttendeeImage(String attendeeImage, String email, boolean isMainImage) {
    // The statement is taken before the transaction starts and handed back in finally, so the
    // shared statement returns to its holder even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAttendeeImage.acquire();
    __db.beginTransaction();
    try {
      // Placeholders in SQL order: 1 userImage, 2 mainImage, 3 email.
      int _argIndex = 1;
      if (attendeeImage == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, attendeeImage);
      }
      _argIndex = 2;
      final int _tmp;
      _tmp = isMainImage ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 3;
      if (email == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, email);
      }
      // An email that matches no row updates nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAttendeeImage.release(_stmt);
    }
  }

  @Override
  public void deleteRecordForLocation(String locationId) {
    // A null locationId binds NULL, and locationId = NULL is never true, so nothing is removed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecordForLocation.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (locationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, locationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecordForLocation.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Attendee>> getLocationAttendees(String locationId) {
    // Active attendees of one location, sorted by lastName; the bare active test is true for any
    // nonzero value.
    final String _sql = "SELECT * FROM Attendee WHERE locationId=? AND active ORDER BY lastName";
    // The argument is bound once here, and every later compute re-runs this same bound statement,
    // so the location cannot change for the life of the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (locationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationId);
    }
    // ComputableLiveData runs compute off the main thread when the LiveData becomes active and
    // again after each invalidate.
    return new ComputableLiveData<List<Attendee>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Attendee> compute() {
        // The observer is created and registered on the first compute only, so the table is
        // watched from the first run on.
        if (_observer == null) {
          // The observer watches the whole Attendee table, so a write to any row, at any location,
          // runs the query again.
          _observer = new InvalidationTracker.Observer("Attendee") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // Weak registration: the tracker does not keep the observer alive by itself; the
          // _observer field holds it for as long as this object exists.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The statement is not released after the read, unlike the one-shot queries, because
        // compute may run it again after any later change.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter; a
          // column missing from the table throws.
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
          final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
          final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
          final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
          final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
          final int _cursorIndexOfApprovalStatus = _cursor.getColumnIndexOrThrow("approvalStatus");
          final int _cursorIndexOfSmileId = _cursor.getColumnIndexOrThrow("smileId");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
          final int _cursorIndexOfPhoneCode = _cursor.getColumnIndexOrThrow("phoneCode");
          final int _cursorIndexOfUserImage = _cursor.getColumnIndexOrThrow("userImage");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
          final int _cursorIndexOfEnrolled = _cursor.getColumnIndexOrThrow("enrolled");
          final int _cursorIndexOfMainImage = _cursor.getColumnIndexOrThrow("mainImage");
          // Sized from the row count; no rows gives an empty list, never null.
          final List<Attendee> _result = new ArrayList<Attendee>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Attendee _item;
            _item = new Attendee();
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _item.setEmail(_tmpEmail);
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            _item.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            _item.setLastName(_tmpLastName);
            final String _tmpLocationId;
            _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
            _item.setLocationId(_tmpLocationId);
            final String _tmpOrgId;
            _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            _item.setOrgId(_tmpOrgId);
            final String _tmpApprovalStatus;
            _tmpApprovalStatus = _cursor.getString(_cursorIndexOfApprovalStatus);
            _item.setApprovalStatus(_tmpApprovalStatus);
            final String _tmpSmileId;
            _tmpSmileId = _cursor.getString(_cursorIndexOfSmileId);
            _item.setSmileId(_tmpSmileId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final String _tmpSmileJobId;
            _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
            _item.setSmileJobId(_tmpSmileJobId);
            final String _tmpPhoneCode;
            _tmpPhoneCode = _cursor.getString(_cursorIndexOfPhoneCode);
            _item.setPhoneCode(_tmpPhoneCode);
            final String _tmpUserImage;
            _tmpUserImage = _cursor.getString(_cursorIndexOfUserImage);
            _item.setUserImage(_tmpUserImage);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            _item.setPhone(_tmpPhone);
            final boolean _tmpActive;
            final int _tmp;
            // Any nonzero stored value reads as true, matching the 1 or 0 written by the adapters.
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp != 0;
            _item.setActive(_tmpActive);
            final boolean _tmpEnrolled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnrolled);
            _tmpEnrolled = _tmp_1 != 0;
            _item.setEnrolled(_tmpEnrolled);
            final boolean _tmpMainImage;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfMainImage);
            _tmpMainImage = _tmp_2 != 0;
            _item.setMainImage(_tmpMainImage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is handed back only when this object is garbage collected, since
        // the query may be re-run at any time before that.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Attendee> getSingleLocationAttendee(String email, String locationId) {
    // The one row with this email at this location, wrapped in a LiveData that is refreshed on
    // every Attendee write.
    final String _sql = "SELECT * FROM Attendee WHERE email=? AND locationId=?";
    // 2 is the placeholder count; email binds to the first and locationId to the second, in the
    // order they appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    _argIndex = 2;
    if (locationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationId);
    }
    return new ComputableLiveData<Attendee>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Attendee compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Attendee") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Same pattern as the list query: the bound statement stays open and is re-run on each
        // invalidation.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
          final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
          final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
          final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
          final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
          final int _cursorIndexOfApprovalStatus = _cursor.getColumnIndexOrThrow("approvalStatus");
          final int _cursorIndexOfSmileId = _cursor.getColumnIndexOrThrow("smileId");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
          final int _cursorIndexOfPhoneCode = _cursor.getColumnIndexOrThrow("phoneCode");
          final int _cursorIndexOfUserImage = _cursor.getColumnIndexOrThrow("userImage");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
          final int _cursorIndexOfEnrolled = _cursor.getColumnIndexOrThrow("enrolled");
          final int _cursorIndexOfMainImage = _cursor.getColumnIndexOrThrow("mainImage");
          final Attendee _result;
          // With several matching rows the first one the cursor returns wins; an empty cursor
          // yields null, and the LiveData emits that null.
          if(_cursor.moveToFirst()) {
            _result = new Attendee();
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _result.setEmail(_tmpEmail);
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            _result.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            _result.setLastName(_tmpLastName);
            final String _tmpLocationId;
            _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
            _result.setLocationId(_tmpLocationId);
            final String _tmpOrgId;
            _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            _result.setOrgId(_tmpOrgId);
            final String _tmpApprovalStatus;
            _tmpApprovalStatus = _cursor.getString(_cursorIndexOfApprovalStatus);
            _result.setApprovalStatus(_tmpApprovalStatus);
            final String _tmpSmileId;
            _tmpSmileId = _cursor.getString(_cursorIndexOfSmileId);
            _result.setSmileId(_tmpSmileId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _result.setUserId(_tmpUserId);
            final String _tmpSmileJobId;
            _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
            _result.setSmileJobId(_tmpSmileJobId);
            final String _tmpPhoneCode;
            _tmpPhoneCode = _cursor.getString(_cursorIndexOfPhoneCode);
            _result.setPhoneCode(_tmpPhoneCode);
            final String _tmpUserImage;
            _tmpUserImage = _cursor.getString(_cursorIndexOfUserImage);
            _result.setUserImage(_tmpUserImage);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            _result.setPhone(_tmpPhone);
            final boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp != 0;
            _result.setActive(_tmpActive);
            final boolean _tmpEnrolled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnrolled);
            _tmpEnrolled = _tmp_1 != 0;
            _result.setEnrolled(_tmpEnrolled);
            final boolean _tmpMainImage;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfMainImage);
            _tmpMainImage = _tmp_2 != 0;
            _result.setMainImage(_tmpMainImage);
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
        // As in the list query, the statement is released only when this object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public Attendee getSingleAttendee(String email) {
    // Synchronous: runs on the caller's thread and returns the row with this email from any
    // location.
    final String _sql = "SELECT * FROM Attendee WHERE email=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    // No observer is registered here, so the result is a snapshot and later writes do not update
    // it.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
      final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
      final int _cursorIndexOfApprovalStatus = _cursor.getColumnIndexOrThrow("approvalStatus");
      final int _cursorIndexOfSmileId = _cursor.getColumnIndexOrThrow("smileId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
      final int _cursorIndexOfPhoneCode = _cursor.getColumnIndexOrThrow("phoneCode");
      final int _cursorIndexOfUserImage = _cursor.getColumnIndexOrThrow("userImage");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfEnrolled = _cursor.getColumnIndexOrThrow("enrolled");
      final int _cursorIndexOfMainImage = _cursor.getColumnIndexOrThrow("mainImage");
      final Attendee _result;
      // Only the first row is read. No rows gives null.
      if(_cursor.moveToFirst()) {
        _result = new Attendee();
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpFirstName;
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        _result.setLastName(_tmpLastName);
        final String _tmpLocationId;
        _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
        _result.setLocationId(_tmpLocationId);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        _result.setOrgId(_tmpOrgId);
        final String _tmpApprovalStatus;
        _tmpApprovalStatus = _cursor.getString(_cursorIndexOfApprovalStatus);
        _result.setApprovalStatus(_tmpApprovalStatus);
        final String _tmpSmileId;
        _tmpSmileId = _cursor.getString(_cursorIndexOfSmileId);
        _result.setSmileId(_tmpSmileId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpSmileJobId;
        _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
        _result.setSmileJobId(_tmpSmileJobId);
        final String _tmpPhoneCode;
        _tmpPhoneCode = _cursor.getString(_cursorIndexOfPhoneCode);
        _result.setPhoneCode(_tmpPhoneCode);
        final String _tmpUserImage;
        _tmpUserImage = _cursor.getString(_cursorIndexOfUserImage);
        _result.setUserImage(_tmpUserImage);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _result.setPhone(_tmpPhone);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _result.setActive(_tmpActive);
        final boolean _tmpEnrolled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnrolled);
        _tmpEnrolled = _tmp_1 != 0;
        _result.setEnrolled(_tmpEnrolled);
        final boolean _tmpMainImage;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMainImage);
        _tmpMainImage = _tmp_2 != 0;
        _result.setMainImage(_tmpMainImage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released as soon as the cursor is read, because this statement is never run again.
      _statement.release();
    }
  }

  @Override
  public List<Attendee> getLocationAttendeeList(String locationId) {
    // Same SQL and ordering as getLocationAttendees, but read once on the caller's thread and
    // returned as a plain list.
    final String _sql = "SELECT * FROM Attendee WHERE locationId=? AND active ORDER BY lastName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (locationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
      final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
      final int _cursorIndexOfApprovalStatus = _cursor.getColumnIndexOrThrow("approvalStatus");
      final int _cursorIndexOfSmileId = _cursor.getColumnIndexOrThrow("smileId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
      final int _cursorIndexOfPhoneCode = _cursor.getColumnIndexOrThrow("phoneCode");
      final int _cursorIndexOfUserImage = _cursor.getColumnIndexOrThrow("userImage");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfEnrolled = _cursor.getColumnIndexOrThrow("enrolled");
      final int _cursorIndexOfMainImage = _cursor.getColumnIndexOrThrow("mainImage");
      // An empty location or one with no active rows gives an empty list, never null.
      final List<Attendee> _result = new ArrayList<Attendee>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attendee _item;
        _item = new Attendee();
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpFirstName;
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        _item.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        _item.setLastName(_tmpLastName);
        final String _tmpLocationId;
        _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
        _item.setLocationId(_tmpLocationId);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        _item.setOrgId(_tmpOrgId);
        final String _tmpApprovalStatus;
        _tmpApprovalStatus = _cursor.getString(_cursorIndexOfApprovalStatus);
        _item.setApprovalStatus(_tmpApprovalStatus);
        final String _tmpSmileId;
        _tmpSmileId = _cursor.getString(_cursorIndexOfSmileId);
        _item.setSmileId(_tmpSmileId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSmileJobId;
        _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
        _item.setSmileJobId(_tmpSmileJobId);
        final String _tmpPhoneCode;
        _tmpPhoneCode = _cursor.getString(_cursorIndexOfPhoneCode);
        _item.setPhoneCode(_tmpPhoneCode);
        final String _tmpUserImage;
        _tmpUserImage = _cursor.getString(_cursorIndexOfUserImage);
        _item.setUserImage(_tmpUserImage);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _item.setActive(_tmpActive);
        final boolean _tmpEnrolled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnrolled);
        _tmpEnrolled = _tmp_1 != 0;
        _item.setEnrolled(_tmpEnrolled);
        final boolean _tmpMainImage;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMainImage);
        _tmpMainImage = _tmp_2 != 0;
        _item.setMainImage(_tmpMainImage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Attendee>> searchLocationAttendees(String locationId, String query) {
    // Matches only when query equals the whole email, first name or last name; there is no partial
    // match. Unlike getLocationAttendees, this query does not filter on active.
    final String _sql = "SELECT * FROM Attendee WHERE (locationId=?) AND (email=? OR firstName=? OR lastName=?) ORDER BY lastName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // query fills three placeholders, so it is bound at positions 2, 3 and 4.
    int _argIndex = 1;
    if (locationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationId);
    }
    _argIndex = 2;
    // A null query binds NULL three times, and since = NULL is never true, the search then yields
    // an empty list.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 3;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 4;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // As with getLocationAttendees, the bound statement is re-run off the main thread on each
    // change to the Attendee table.
    return new ComputableLiveData<List<Attendee>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Attendee> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Attendee") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The statement stays acquired across runs, so the same locationId and query are used
        // every time.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
          final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
          final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
          final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
          final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
          final int _cursorIndexOfApprovalStatus = _cursor.getColumnIndexOrThrow("approvalStatus");
          final int _cursorIndexOfSmileId = _cursor.getColumnIndexOrThrow("smileId");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
          final int _cursorIndexOfPhoneCode = _cursor.getColumnIndexOrThrow("phoneCode");
          final int _cursorIndexOfUserImage = _cursor.getColumnIndexOrThrow("userImage");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
          final int _cursorIndexOfEnrolled = _cursor.getColumnIndexOrThrow("enrolled");
          final int _cursorIndexOfMainImage = _cursor.getColumnIndexOrThrow("mainImage");
          // No match gives an empty list, never null, so observers receive an empty list rather
          // than nothing.
          final List<Attendee> _result = new ArrayList<Attendee>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Attendee _item;
            _item = new Attendee();
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _item.setEmail(_tmpEmail);
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            _item.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            _item.setLastName(_tmpLastName);
            final String _tmpLocationId;
            _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
            _item.setLocationId(_tmpLocationId);
            final String _tmpOrgId;
            _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            _item.setOrgId(_tmpOrgId);
            final String _tmpApprovalStatus;
            _tmpApprovalStatus = _cursor.getString(_cursorIndexOfApprovalStatus);
            _item.setApprovalStatus(_tmpApprovalStatus);
            final String _tmpSmileId;
            _tmpSmileId = _cursor.getString(_cursorIndexOfSmileId);
            _item.setSmileId(_tmpSmileId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final String _tmpSmileJobId;
            _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
            _item.setSmileJobId(_tmpSmileJobId);
            final String _tmpPhoneCode;
            _tmpPhoneCode = _cursor.getString(_cursorIndexOfPhoneCode);
            _item.setPhoneCode(_tmpPhoneCode);
            final String _tmpUserImage;
            _tmpUserImage = _cursor.getString(_cursorIndexOfUserImage);
            _item.setUserImage(_tmpUserImage);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            _item.setPhone(_tmpPhone);
            final boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp != 0;
            _item.setActive(_tmpActive);
            final boolean _tmpEnrolled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnrolled);
            _tmpEnrolled = _tmp_1 != 0;
            _item.setEnrolled(_tmpEnrolled);
            final boolean _tmpMainImage;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfMainImage);
            _tmpMainImage = _tmp_2 != 0;
            _item.setMainImage(_tmpMainImage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Hands the pooled statement back only when this object is garbage collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
