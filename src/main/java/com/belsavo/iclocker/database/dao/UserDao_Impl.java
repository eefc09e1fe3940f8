/*
 * Maps rows of the SQLite table `User` to and from `User` objects through the Room persistence
 * library, implementing `UserDao`. The constructor builds three statement adapters over the shared
 * `RoomDatabase`: insert-or-replace, delete by `userId`, and full-row update by `userId`. Each
 * write method runs one adapter inside its own transaction. The read methods run `SELECT *`
 * queries, find every column by name and copy each value into a new `User` through its setters,
 * turning integer columns back into booleans. Two of them return `LiveData` that re-runs the query
 * whenever the `User` table changes; the rest query once and return null when no row matches.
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
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.belsavo.iclocker.database.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields are declared with raw types, so every `insert` and `handle` call on them is
 * an unchecked call; the annotation hides those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public class UserDao_Impl implements UserDao {
  /**
   * Shared by all three adapters and every query method, so all reads and writes go through this
   * one database and its invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert; Room keeps one compiled statement
   * per adapter and rebinds it for each entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  /**
   * Matches rows only on `userId`, so the other fields of the `User` passed to delete have no
   * effect on which row goes.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;

  /**
   * Rewrites all 28 columns of the row whose `userId` equals the entity's own `userId`.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUser;

  /**
   * All three adapters must be built here, before any DAO method runs, because each write method
   * uses its adapter field directly without a null check.
   */
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds one `User` to the 28 placeholders of the insert statement. Each bind position must
    // match the column order in `createQuery`: position 1 is `userId` and position 28 is
    // `verifiableImage`. Adding a column means changing both lists in step, or values land in the
    // wrong columns.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // `INSERT OR REPLACE` means a row that breaks a uniqueness constraint on the table is
        // deleted and the new row written in its place, instead of the insert failing. Calling
        // `insertUser` twice with the same key therefore leaves one row holding the second call's
        // values.
        return "INSERT OR REPLACE INTO `User`(`userId`,`email`,`password`,`phone`,`firstName`,`lastName`,`maidenName`,`active`,`gender`,`clientFirstLogin`,`lastSuccessfulLogin`,`orgId`,`companyName`,`userType`,`address`,`passwordReset`,`role`,`created`,`enrolled`,`token`,`failedLoginAttempts`,`lastPasswordChange`,`smileId`,`smileJobId`,`phoneCode`,`isAdmin`,`selfieImage`,`verifiableImage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity by the adapter before the statement runs. Nullable reference fields
      // become SQL NULL; primitive fields are always bound as numbers.
      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // `bindString` cannot take a null Java string, so each nullable text field is tested first
        // and sent as SQL NULL instead.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPassword());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhone());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastName());
        }
        if (value.getMaidenName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMaidenName());
        }
        // SQLite has no boolean type, so `active` is stored as the integer 1 for true and 0 for
        // false; the read methods turn it back with `!= 0`.
        final int _tmp;
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.getGender() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGender());
        }
        if (value.getClientFirstLogin() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getClientFirstLogin());
        }
        if (value.getLastSuccessfulLogin() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLastSuccessfulLogin());
        }
        if (value.getOrgId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOrgId());
        }
        if (value.getCompanyName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCompanyName());
        }
        if (value.getUserType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserType());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAddress());
        }
        // `passwordReset` uses the same 1/0 encoding, at placeholder 16 in the column list.
        final int _tmp_1;
        _tmp_1 = value.isPasswordReset() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getRole() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRole());
        }
        // `created` and `lastPasswordChange` are `long` values bound unchanged, so they keep their
        // full 64-bit range in the INTEGER column.
        stmt.bindLong(18, value.getCreated());
        final int _tmp_2;
        _tmp_2 = value.isEnrolled() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        if (value.getToken() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getToken());
        }
        // `failedLoginAttempts` is an `int` widened to `long` for `bindLong`; reading it back with
        // `getInt` returns the same value for anything that fits an `int`.
        stmt.bindLong(21, value.getFailedLoginAttempts());
        stmt.bindLong(22, value.getLastPasswordChange());
        if (value.getSmileId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSmileId());
        }
        if (value.getSmileJobId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSmileJobId());
        }
        if (value.getPhoneCode() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPhoneCode());
        }
        // `isAdmin` is the last boolean column and also becomes 1 or 0. The read side calls
        // `setAdmin`, not `setIsAdmin`, for this column.
        final int _tmp_3;
        _tmp_3 = value.isAdmin() ? 1 : 0;
        stmt.bindLong(26, _tmp_3);
        // The two image fields are byte arrays and are bound as BLOBs; a null array becomes SQL
        // NULL and is read back as null by `getBlob`.
        if (value.getSelfieImage() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindBlob(27, value.getSelfieImage());
        }
        if (value.getVerifiableImage() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindBlob(28, value.getVerifiableImage());
        }
      }
    };
    // Used by `deleteRecord`. Only the `userId` of the passed `User` is bound.
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // If no row has this `userId`, the statement changes zero rows and raises no error.
        return "DELETE FROM `User` WHERE `userId` = ?";
      }

      // Binds only placeholder 1. A null `userId` binds NULL, and since `userId = NULL` is never
      // true in SQL, that delete removes nothing.
      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
      }
    };
    // Used by `updateRecord`. The statement has 29 placeholders: 28 for the new column values and
    // a 29th for the `WHERE` key.
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // `UPDATE OR ABORT` stops and undoes this one statement if a new value breaks a table
        // constraint, and the error reaches the caller. Because `userId` is both set and matched
        // from the same getter, the update never changes a row's `userId`. It only overwrites an
        // existing row and never creates one.
        return "UPDATE OR ABORT `User` SET `userId` = ?,`email` = ?,`password` = ?,`phone` = ?,`firstName` = ?,`lastName` = ?,`maidenName` = ?,`active` = ?,`gender` = ?,`clientFirstLogin` = ?,`lastSuccessfulLogin` = ?,`orgId` = ?,`companyName` = ?,`userType` = ?,`address` = ?,`passwordReset` = ?,`role` = ?,`created` = ?,`enrolled` = ?,`token` = ?,`failedLoginAttempts` = ?,`lastPasswordChange` = ?,`smileId` = ?,`smileJobId` = ?,`phoneCode` = ?,`isAdmin` = ?,`selfieImage` = ?,`verifiableImage` = ? WHERE `userId` = ?";
      }

      // Positions 1 to 28 follow the same order and encodings as the insert binder; keep the two
      // in step when columns change.
      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPassword());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhone());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastName());
        }
        if (value.getMaidenName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMaidenName());
        }
        final int _tmp;
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.getGender() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGender());
        }
        if (value.getClientFirstLogin() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getClientFirstLogin());
        }
        if (value.getLastSuccessfulLogin() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLastSuccessfulLogin());
        }
        if (value.getOrgId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOrgId());
        }
        if (value.getCompanyName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCompanyName());
        }
        if (value.getUserType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserType());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAddress());
        }
        final int _tmp_1;
        _tmp_1 = value.isPasswordReset() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getRole() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRole());
        }
        stmt.bindLong(18, value.getCreated());
        final int _tmp_2;
        _tmp_2 = value.isEnrolled() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        if (value.getToken() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getToken());
        }
        stmt.bindLong(21, value.getFailedLoginAttempts());
        stmt.bindLong(22, value.getLastPasswordChange());
        if (value.getSmileId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSmileId());
        }
        if (value.getSmileJobId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSmileJobId());
        }
        if (value.getPhoneCode() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPhoneCode());
        }
        final int _tmp_3;
        _tmp_3 = value.isAdmin() ? 1 : 0;
        stmt.bindLong(26, _tmp_3);
        if (value.getSelfieImage() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindBlob(27, value.getSelfieImage());
        }
        if (value.getVerifiableImage() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindBlob(28, value.getVerifiableImage());
        }
        // Placeholder 29 feeds the `WHERE` clause. For a `User` whose id is "u1", this binds "u1"
        // and the row with that id is updated. A null id matches nothing, so the update changes
        // zero rows.
        if (value.getUserId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getUserId());
        }
      }
    };
  }

  /**
   * Writes one user, replacing any row it conflicts with.
   */
  @Override
  public void insertUser(User user) {
    // The write runs in an explicit transaction so that Room's invalidation tracker sees the
    // change when the transaction ends and refreshes the `LiveData` queries below.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      // Marks the transaction to commit. If `insert` throws, this line is skipped,
      // `endTransaction` rolls the write back, and the exception goes on to the caller.
      __db.setTransactionSuccessful();
    } finally {
      // In `finally` so the transaction is always closed; leaving it open would block later
      // database work on this connection.
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction, reusing the adapter's statement for each element.
   * If any element fails, every earlier insert from the same call is rolled back too. An empty
   * list commits an empty transaction.
   */
  @Override
  public void insertMultipleUsers(List<User> users) {
    __db.beginTransaction();
    try {
      // The elements are written in list order. Two entries with the same key in one list leave
      // the row holding the later entry, because of `OR REPLACE`.
      __insertionAdapterOfUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose `userId` matches the given user, in its own transaction.
   */
  @Override
  public void deleteRecord(User user) {
    __db.beginTransaction();
    try {
      // `handle` binds the user, runs the delete and returns the affected-row count; this method
      // discards that count, so callers cannot tell whether a row existed.
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every column of the row with the same `userId` as `user`, in its own transaction.
   */
  @Override
  public void updateRecord(User user) {
    __db.beginTransaction();
    try {
      // As with delete, the changed-row count from `handle` is dropped, so updating a user that is
      // not stored looks the same to the caller as a real update.
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns a `LiveData` of every stored user. The query runs in the background only while the
   * `LiveData` has active observers, and it runs again whenever the `User` table changes.
   */
  @Override
  public LiveData<List<User>> getSavedUsers() {
    final String _sql = "SELECT * FROM User";
    // Takes a pooled query object with zero arguments. It is not released after each run, because
    // `compute` reuses the same object every time the data refreshes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // `ComputableLiveData` calls `compute` off the main thread when the data is first observed and
    // after each `invalidate`, then posts the result to the `LiveData`.
    return new ComputableLiveData<List<User>>() {
      // Held strongly here because the tracker keeps only a weak reference. This field keeps the
      // observer alive exactly as long as this `ComputableLiveData`.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<User> compute() {
        // The observer is registered lazily on the first compute and only once; later runs skip
        // this block, so repeated refreshes do not stack observers.
        if (_observer == null) {
          // Watches the table named "User". Any committed write to it, including those from this
          // DAO's write methods, calls `onInvalidated`.
          _observer = new InvalidationTracker.Observer("User") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the cached list stale, so `compute` runs again and the observers receive a
              // freshly queried list.
              invalidate();
            }
          };
          // A weak observer lets the `LiveData` be garbage-collected when no one holds it; the
          // tracker then drops the observer by itself.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the query each time `compute` is called; the cursor reflects the table at that
        // moment.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query rather than per row.
          // `getColumnIndexOrThrow` throws if the table has lost a column the mapping needs.
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
          final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
          final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
          final int _cursorIndexOfMaidenName = _cursor.getColumnIndexOrThrow("maidenName");
          final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
          final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
          final int _cursorIndexOfClientFirstLogin = _cursor.getColumnIndexOrThrow("clientFirstLogin");
          final int _cursorIndexOfLastSuccessfulLogin = _cursor.getColumnIndexOrThrow("lastSuccessfulLogin");
          final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
          final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
          final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfPasswordReset = _cursor.getColumnIndexOrThrow("passwordReset");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
          final int _cursorIndexOfEnrolled = _cursor.getColumnIndexOrThrow("enrolled");
          final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
          final int _cursorIndexOfFailedLoginAttempts = _cursor.getColumnIndexOrThrow("failedLoginAttempts");
          final int _cursorIndexOfLastPasswordChange = _cursor.getColumnIndexOrThrow("lastPasswordChange");
          final int _cursorIndexOfSmileId = _cursor.getColumnIndexOrThrow("smileId");
          final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
          final int _cursorIndexOfPhoneCode = _cursor.getColumnIndexOrThrow("phoneCode");
          final int _cursorIndexOfIsAdmin = _cursor.getColumnIndexOrThrow("isAdmin");
          final int _cursorIndexOfSelfieImage = _cursor.getColumnIndexOrThrow("selfieImage");
          final int _cursorIndexOfVerifiableImage = _cursor.getColumnIndexOrThrow("verifiableImage");
          // The cursor's row count only sets the list's starting capacity. Zero rows give an empty
          // list, never null.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          // Walks every row from the start; each row yields one new `User` added in cursor order.
          while(_cursor.moveToNext()) {
            final User _item;
            // A new object per row, so list entries never share state and callers may change one
            // without touching another.
            _item = new User();
            final String _tmpUserId;
            // `getString` returns null for a NULL cell, so a text column bound as NULL on insert
            // comes back as null on the field.
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _item.setEmail(_tmpEmail);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            _item.setPassword(_tmpPassword);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            _item.setPhone(_tmpPhone);
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            _item.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            _item.setLastName(_tmpLastName);
            final String _tmpMaidenName;
            _tmpMaidenName = _cursor.getString(_cursorIndexOfMaidenName);
            _item.setMaidenName(_tmpMaidenName);
            final boolean _tmpActive;
            final int _tmp;
            // Any non-zero integer reads as true, so a stored 1 and a stored 5 both give `active
            // == true`; only 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp != 0;
            _item.setActive(_tmpActive);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            _item.setGender(_tmpGender);
            final String _tmpClientFirstLogin;
            _tmpClientFirstLogin = _cursor.getString(_cursorIndexOfClientFirstLogin);
            _item.setClientFirstLogin(_tmpClientFirstLogin);
            final String _tmpLastSuccessfulLogin;
            _tmpLastSuccessfulLogin = _cursor.getString(_cursorIndexOfLastSuccessfulLogin);
            _item.setLastSuccessfulLogin(_tmpLastSuccessfulLogin);
            final String _tmpOrgId;
            _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            _item.setOrgId(_tmpOrgId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            _item.setCompanyName(_tmpCompanyName);
            final String _tmpUserType;
            _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
            _item.setUserType(_tmpUserType);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            _item.setAddress(_tmpAddress);
            final boolean _tmpPasswordReset;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPasswordReset);
            _tmpPasswordReset = _tmp_1 != 0;
            _item.setPasswordReset(_tmpPasswordReset);
            final String _tmpRole;
            _tmpRole = _cursor.getString(_cursorIndexOfRole);
            _item.setRole(_tmpRole);
            final long _tmpCreated;
            // Read with `getLong` so values written by `bindLong` keep their full 64-bit width.
            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
            _item.setCreated(_tmpCreated);
            final boolean _tmpEnrolled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEnrolled);
            _tmpEnrolled = _tmp_2 != 0;
            _item.setEnrolled(_tmpEnrolled);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            _item.setToken(_tmpToken);
            final int _tmpFailedLoginAttempts;
            _tmpFailedLoginAttempts = _cursor.getInt(_cursorIndexOfFailedLoginAttempts);
            _item.setFailedLoginAttempts(_tmpFailedLoginAttempts);
            final long _tmpLastPasswordChange;
            _tmpLastPasswordChange = _cursor.getLong(_cursorIndexOfLastPasswordChange);
            _item.setLastPasswordChange(_tmpLastPasswordChange);
            final String _tmpSmileId;
            _tmpSmileId = _cursor.getString(_cursorIndexOfSmileId);
            _item.setSmileId(_tmpSmileId);
            final String _tmpSmileJobId;
            _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
            _item.setSmileJobId(_tmpSmileJobId);
            final String _tmpPhoneCode;
            _tmpPhoneCode = _cursor.getString(_cursorIndexOfPhoneCode);
            _item.setPhoneCode(_tmpPhoneCode);
            final boolean _tmpIsAdmin;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmp_3 != 0;
            _item.setAdmin(_tmpIsAdmin);
            final byte[] _tmpSelfieImage;
            // Image BLOBs are copied out of the cursor into new byte arrays; a NULL cell gives
            // null.
            _tmpSelfieImage = _cursor.getBlob(_cursorIndexOfSelfieImage);
            _item.setSelfieImage(_tmpSelfieImage);
            final byte[] _tmpVerifiableImage;
            _tmpVerifiableImage = _cursor.getBlob(_cursorIndexOfVerifiableImage);
            _item.setVerifiableImage(_tmpVerifiableImage);
            _result.add(_item);
          }
          // The list is handed to the `LiveData`, which delivers it to observers on the main
          // thread.
          return _result;
        } finally {
          // Closed in `finally` so that a missing column or a failing setter does not leak the
          // cursor. The query object itself stays held for the next compute.
          _cursor.close();
        }
      }

      // Returns the pooled query object only when this `ComputableLiveData` is garbage-collected,
      // since every later refresh needs the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Looks up one user by `userId` on the calling thread and returns null when no row matches. A
   * null `id` binds SQL NULL, which equals no value, so the result is always null in that case.
   */
  @Override
  public User getSingleUser(String id) {
    // Unlike the adapters' backquoted `User`, this query names the table bare; both refer to the
    // same table.
    final String _sql = "SELECT * FROM User WHERE userId=?";
    // Acquired with room for exactly one argument, matching the single `?`; binding a higher index
    // would fail.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound before the query runs, because the query object carries its arguments with it into
    // `__db.query`.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Runs at once on the calling thread; blocking reads like this one must stay off the main
    // thread when Room enforces that rule.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Every column is resolved even though at most one row is read, so a schema mismatch fails
      // here with an exception rather than returning a half-filled `User`.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfMaidenName = _cursor.getColumnIndexOrThrow("maidenName");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfClientFirstLogin = _cursor.getColumnIndexOrThrow("clientFirstLogin");
      final int _cursorIndexOfLastSuccessfulLogin = _cursor.getColumnIndexOrThrow("lastSuccessfulLogin");
      final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
      final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
      final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfPasswordReset = _cursor.getColumnIndexOrThrow("passwordReset");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfEnrolled = _cursor.getColumnIndexOrThrow("enrolled");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfFailedLoginAttempts = _cursor.getColumnIndexOrThrow("failedLoginAttempts");
      final int _cursorIndexOfLastPasswordChange = _cursor.getColumnIndexOrThrow("lastPasswordChange");
      final int _cursorIndexOfSmileId = _cursor.getColumnIndexOrThrow("smileId");
      final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
      final int _cursorIndexOfPhoneCode = _cursor.getColumnIndexOrThrow("phoneCode");
      final int _cursorIndexOfIsAdmin = _cursor.getColumnIndexOrThrow("isAdmin");
      final int _cursorIndexOfSelfieImage = _cursor.getColumnIndexOrThrow("selfieImage");
      final int _cursorIndexOfVerifiableImage = _cursor.getColumnIndexOrThrow("verifiableImage");
      final User _result;
      // Only the first row is read. If several rows shared one `userId`, the others are ignored
      // and which one comes first depends on SQLite's scan order.
      if(_cursor.moveToFirst()) {
        _result = new User();
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _result.setPhone(_tmpPhone);
        final String _tmpFirstName;
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        _result.setLastName(_tmpLastName);
        final String _tmpMaidenName;
        _tmpMaidenName = _cursor.getString(_cursorIndexOfMaidenName);
        _result.setMaidenName(_tmpMaidenName);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _result.setActive(_tmpActive);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        _result.setGender(_tmpGender);
        final String _tmpClientFirstLogin;
        _tmpClientFirstLogin = _cursor.getString(_cursorIndexOfClientFirstLogin);
        _result.setClientFirstLogin(_tmpClientFirstLogin);
        final String _tmpLastSuccessfulLogin;
        _tmpLastSuccessfulLogin = _cursor.getString(_cursorIndexOfLastSuccessfulLogin);
        _result.setLastSuccessfulLogin(_tmpLastSuccessfulLogin);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        _result.setOrgId(_tmpOrgId);
        final String _tmpCompanyName;
        _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        _result.setCompanyName(_tmpCompanyName);
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        _result.setUserType(_tmpUserType);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _result.setAddress(_tmpAddress);
        final boolean _tmpPasswordReset;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPasswordReset);
        _tmpPasswordReset = _tmp_1 != 0;
        _result.setPasswordReset(_tmpPasswordReset);
        final String _tmpRole;
        _tmpRole = _cursor.getString(_cursorIndexOfRole);
        _result.setRole(_tmpRole);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        _result.setCreated(_tmpCreated);
        final boolean _tmpEnrolled;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEnrolled);
        _tmpEnrolled = _tmp_2 != 0;
        _result.setEnrolled(_tmpEnrolled);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _result.setToken(_tmpToken);
        final int _tmpFailedLoginAttempts;
        _tmpFailedLoginAttempts = _cursor.getInt(_cursorIndexOfFailedLoginAttempts);
        _result.setFailedLoginAttempts(_tmpFailedLoginAttempts);
        final long _tmpLastPasswordChange;
        _tmpLastPasswordChange = _cursor.getLong(_cursorIndexOfLastPasswordChange);
        _result.setLastPasswordChange(_tmpLastPasswordChange);
        final String _tmpSmileId;
        _tmpSmileId = _cursor.getString(_cursorIndexOfSmileId);
        _result.setSmileId(_tmpSmileId);
        final String _tmpSmileJobId;
        _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
        _result.setSmileJobId(_tmpSmileJobId);
        final String _tmpPhoneCode;
        _tmpPhoneCode = _cursor.getString(_cursorIndexOfPhoneCode);
        _result.setPhoneCode(_tmpPhoneCode);
        final boolean _tmpIsAdmin;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmp_3 != 0;
        _result.setAdmin(_tmpIsAdmin);
        final byte[] _tmpSelfieImage;
        _tmpSelfieImage = _cursor.getBlob(_cursorIndexOfSelfieImage);
        _result.setSelfieImage(_tmpSelfieImage);
        final byte[] _tmpVerifiableImage;
        _tmpVerifiableImage = _cursor.getBlob(_cursorIndexOfVerifiableImage);
        _result.setVerifiableImage(_tmpVerifiableImage);
      } else {
        // No matching row gives null, not an empty `User`; callers must test for null.
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled statement are released in `finally`, here unlike in the
      // `LiveData` methods, because this query object is used only once.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same lookup as `getSingleUser`, but wrapped in `LiveData` so observers get the current row, or
   * null, whenever the `User` table changes.
   */
  @Override
  public LiveData<User> getSingleUserLive(String id) {
    final String _sql = "SELECT * FROM User WHERE userId=?";
    // The `id` argument is bound once, here, and stays bound on the query object for every later
    // recompute, so the `LiveData` keeps following that one user.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Each call creates a separate `ComputableLiveData` with its own observer and query object, so
    // two calls for the same id do not share results.
    return new ComputableLiveData<User>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected User compute() {
        // The observer is again added on the first compute only; a write to any row of `User`, not
        // just this user's, triggers a recompute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("User") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Reuses the statement bound above; the argument does not need to be bound again before
        // each run.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
          final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
          final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
          final int _cursorIndexOfMaidenName = _cursor.getColumnIndexOrThrow("maidenName");
          final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
          final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
          final int _cursorIndexOfClientFirstLogin = _cursor.getColumnIndexOrThrow("clientFirstLogin");
          final int _cursorIndexOfLastSuccessfulLogin = _cursor.getColumnIndexOrThrow("lastSuccessfulLogin");
          final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
          final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
          final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfPasswordReset = _cursor.getColumnIndexOrThrow("passwordReset");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
          final int _cursorIndexOfEnrolled = _cursor.getColumnIndexOrThrow("enrolled");
          final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
          final int _cursorIndexOfFailedLoginAttempts = _cursor.getColumnIndexOrThrow("failedLoginAttempts");
          final int _cursorIndexOfLastPasswordChange = _cursor.getColumnIndexOrThrow("lastPasswordChange");
          final int _cursorIndexOfSmileId = _cursor.getColumnIndexOrThrow("smileId");
          final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
          final int _cursorIndexOfPhoneCode = _cursor.getColumnIndexOrThrow("phoneCode");
          final int _cursorIndexOfIsAdmin = _cursor.getColumnIndexOrThrow("isAdmin");
          final int _cursorIndexOfSelfieImage = _cursor.getColumnIndexOrThrow("selfieImage");
          final int _cursorIndexOfVerifiableImage = _cursor.getColumnIndexOrThrow("verifiableImage");
          final User _result;
          // When the row is deleted, the next recompute finds no first row and the `LiveData`
          // emits null.
          if(_cursor.moveToFirst()) {
            _result = new User();
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _result.setUserId(_tmpUserId);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _result.setEmail(_tmpEmail);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            _result.setPassword(_tmpPassword);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            _result.setPhone(_tmpPhone);
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            _result.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            _result.setLastName(_tmpLastName);
            final String _tmpMaidenName;
            _tmpMaidenName = _cursor.getString(_cursorIndexOfMaidenName);
            _result.setMaidenName(_tmpMaidenName);
            final boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp != 0;
            _result.setActive(_tmpActive);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            _result.setGender(_tmpGender);
            final String _tmpClientFirstLogin;
            _tmpClientFirstLogin = _cursor.getString(_cursorIndexOfClientFirstLogin);
            _result.setClientFirstLogin(_tmpClientFirstLogin);
            final String _tmpLastSuccessfulLogin;
            _tmpLastSuccessfulLogin = _cursor.getString(_cursorIndexOfLastSuccessfulLogin);
            _result.setLastSuccessfulLogin(_tmpLastSuccessfulLogin);
            final String _tmpOrgId;
            _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
            _result.setOrgId(_tmpOrgId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            _result.setCompanyName(_tmpCompanyName);
            final String _tmpUserType;
            _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
            _result.setUserType(_tmpUserType);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            _result.setAddress(_tmpAddress);
            final boolean _tmpPasswordReset;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPasswordReset);
            _tmpPasswordReset = _tmp_1 != 0;
            _result.setPasswordReset(_tmpPasswordReset);
            final String _tmpRole;
            _tmpRole = _cursor.getString(_cursorIndexOfRole);
            _result.setRole(_tmpRole);
            final long _tmpCreated;
            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
            _result.setCreated(_tmpCreated);
            final boolean _tmpEnrolled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEnrolled);
            _tmpEnrolled = _tmp_2 != 0;
            _result.setEnrolled(_tmpEnrolled);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            _result.setToken(_tmpToken);
            final int _tmpFailedLoginAttempts;
            _tmpFailedLoginAttempts = _cursor.getInt(_cursorIndexOfFailedLoginAttempts);
            _result.setFailedLoginAttempts(_tmpFailedLoginAttempts);
            final long _tmpLastPasswordChange;
            _tmpLastPasswordChange = _cursor.getLong(_cursorIndexOfLastPasswordChange);
            _result.setLastPasswordChange(_tmpLastPasswordChange);
            final String _tmpSmileId;
            _tmpSmileId = _cursor.getString(_cursorIndexOfSmileId);
            _result.setSmileId(_tmpSmileId);
            final String _tmpSmileJobId;
            _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
            _result.setSmileJobId(_tmpSmileJobId);
            final String _tmpPhoneCode;
            _tmpPhoneCode = _cursor.getString(_cursorIndexOfPhoneCode);
            _result.setPhoneCode(_tmpPhoneCode);
            final boolean _tmpIsAdmin;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdmin);
            _tmpIsAdmin = _tmp_3 != 0;
            _result.setAdmin(_tmpIsAdmin);
            final byte[] _tmpSelfieImage;
            _tmpSelfieImage = _cursor.getBlob(_cursorIndexOfSelfieImage);
            _result.setSelfieImage(_tmpSelfieImage);
            final byte[] _tmpVerifiableImage;
            _tmpVerifiableImage = _cursor.getBlob(_cursorIndexOfVerifiableImage);
            _result.setVerifiableImage(_tmpVerifiableImage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing the statement inside `compute` would return it to the pool while a later
      // invalidation still needed it, so release is put off until this object is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Finds a user by the `email` column, on the calling thread. A null `email` binds NULL and never
   * matches, so the method returns null.
   */
  @Override
  public User getSingleUserByEmail(String email) {
    // The comparison uses SQLite's default binary collation, so "A@x" and "a@x" count as different
    // emails here.
    final String _sql = "SELECT * FROM User WHERE email=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    // Blocking query; its cursor maps to at most one `User`.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfMaidenName = _cursor.getColumnIndexOrThrow("maidenName");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfClientFirstLogin = _cursor.getColumnIndexOrThrow("clientFirstLogin");
      final int _cursorIndexOfLastSuccessfulLogin = _cursor.getColumnIndexOrThrow("lastSuccessfulLogin");
      final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
      final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
      final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfPasswordReset = _cursor.getColumnIndexOrThrow("passwordReset");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfEnrolled = _cursor.getColumnIndexOrThrow("enrolled");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfFailedLoginAttempts = _cursor.getColumnIndexOrThrow("failedLoginAttempts");
      final int _cursorIndexOfLastPasswordChange = _cursor.getColumnIndexOrThrow("lastPasswordChange");
      final int _cursorIndexOfSmileId = _cursor.getColumnIndexOrThrow("smileId");
      final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
      final int _cursorIndexOfPhoneCode = _cursor.getColumnIndexOrThrow("phoneCode");
      final int _cursorIndexOfIsAdmin = _cursor.getColumnIndexOrThrow("isAdmin");
      final int _cursorIndexOfSelfieImage = _cursor.getColumnIndexOrThrow("selfieImage");
      final int _cursorIndexOfVerifiableImage = _cursor.getColumnIndexOrThrow("verifiableImage");
      final User _result;
      // Only the first match is mapped. If several rows share an email, the rest are silently
      // skipped.
      if(_cursor.moveToFirst()) {
        _result = new User();
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _result.setPhone(_tmpPhone);
        final String _tmpFirstName;
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        _result.setLastName(_tmpLastName);
        final String _tmpMaidenName;
        _tmpMaidenName = _cursor.getString(_cursorIndexOfMaidenName);
        _result.setMaidenName(_tmpMaidenName);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _result.setActive(_tmpActive);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        _result.setGender(_tmpGender);
        final String _tmpClientFirstLogin;
        _tmpClientFirstLogin = _cursor.getString(_cursorIndexOfClientFirstLogin);
        _result.setClientFirstLogin(_tmpClientFirstLogin);
        final String _tmpLastSuccessfulLogin;
        _tmpLastSuccessfulLogin = _cursor.getString(_cursorIndexOfLastSuccessfulLogin);
        _result.setLastSuccessfulLogin(_tmpLastSuccessfulLogin);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        _result.setOrgId(_tmpOrgId);
        final String _tmpCompanyName;
        _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        _result.setCompanyName(_tmpCompanyName);
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        _result.setUserType(_tmpUserType);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _result.setAddress(_tmpAddress);
        final boolean _tmpPasswordReset;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPasswordReset);
        _tmpPasswordReset = _tmp_1 != 0;
        _result.setPasswordReset(_tmpPasswordReset);
        final String _tmpRole;
        _tmpRole = _cursor.getString(_cursorIndexOfRole);
        _result.setRole(_tmpRole);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        _result.setCreated(_tmpCreated);
        final boolean _tmpEnrolled;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEnrolled);
        _tmpEnrolled = _tmp_2 != 0;
        _result.setEnrolled(_tmpEnrolled);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _result.setToken(_tmpToken);
        final int _tmpFailedLoginAttempts;
        _tmpFailedLoginAttempts = _cursor.getInt(_cursorIndexOfFailedLoginAttempts);
        _result.setFailedLoginAttempts(_tmpFailedLoginAttempts);
        final long _tmpLastPasswordChange;
        _tmpLastPasswordChange = _cursor.getLong(_cursorIndexOfLastPasswordChange);
        _result.setLastPasswordChange(_tmpLastPasswordChange);
        final String _tmpSmileId;
        _tmpSmileId = _cursor.getString(_cursorIndexOfSmileId);
        _result.setSmileId(_tmpSmileId);
        final String _tmpSmileJobId;
        _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
        _result.setSmileJobId(_tmpSmileJobId);
        final String _tmpPhoneCode;
        _tmpPhoneCode = _cursor.getString(_cursorIndexOfPhoneCode);
        _result.setPhoneCode(_tmpPhoneCode);
        final boolean _tmpIsAdmin;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmp_3 != 0;
        _result.setAdmin(_tmpIsAdmin);
        final byte[] _tmpSelfieImage;
        _tmpSelfieImage = _cursor.getBlob(_cursorIndexOfSelfieImage);
        _result.setSelfieImage(_tmpSelfieImage);
        final byte[] _tmpVerifiableImage;
        _tmpVerifiableImage = _cursor.getBlob(_cursorIndexOfVerifiableImage);
        _result.setVerifiableImage(_tmpVerifiableImage);
      } else {
        // Null here means no row has this email.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor, then returns the query object to Room's pool; neither may be used after
      // this point.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first user whose stored `email` and `password` both equal the given strings
   * exactly, or null when none does. Either argument null makes its comparison NULL, so no row
   * matches.
   */
  @Override
  public User getSingleUserOffline(String email, String password) {
    // Both conditions must hold for the same row; a right email with a wrong password returns
    // nothing, the same as an unknown email.
    final String _sql = "SELECT * FROM User WHERE email=? AND password=?";
    // Sized for two arguments: index 1 is the email and index 2 the password, in the order the
    // placeholders appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    // The index is moved to 2 so the password fills the second `?`; reordering the placeholders in
    // `_sql` would mean swapping these indexes too.
    _argIndex = 2;
    if (password == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, password);
    }
    // Runs on the calling thread with both arguments bound; the cursor holds every row matching
    // both values.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfMaidenName = _cursor.getColumnIndexOrThrow("maidenName");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfClientFirstLogin = _cursor.getColumnIndexOrThrow("clientFirstLogin");
      final int _cursorIndexOfLastSuccessfulLogin = _cursor.getColumnIndexOrThrow("lastSuccessfulLogin");
      final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
      final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
      final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfPasswordReset = _cursor.getColumnIndexOrThrow("passwordReset");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfEnrolled = _cursor.getColumnIndexOrThrow("enrolled");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfFailedLoginAttempts = _cursor.getColumnIndexOrThrow("failedLoginAttempts");
      final int _cursorIndexOfLastPasswordChange = _cursor.getColumnIndexOrThrow("lastPasswordChange");
      final int _cursorIndexOfSmileId = _cursor.getColumnIndexOrThrow("smileId");
      final int _cursorIndexOfSmileJobId = _cursor.getColumnIndexOrThrow("smileJobId");
      final int _cursorIndexOfPhoneCode = _cursor.getColumnIndexOrThrow("phoneCode");
      final int _cursorIndexOfIsAdmin = _cursor.getColumnIndexOrThrow("isAdmin");
      final int _cursorIndexOfSelfieImage = _cursor.getColumnIndexOrThrow("selfieImage");
      final int _cursorIndexOfVerifiableImage = _cursor.getColumnIndexOrThrow("verifiableImage");
      final User _result;
      // Only the first matching row is turned into a `User`; every column is copied, including the
      // stored password and the two image blobs.
      if(_cursor.moveToFirst()) {
        _result = new User();
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _result.setPhone(_tmpPhone);
        final String _tmpFirstName;
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        _result.setLastName(_tmpLastName);
        final String _tmpMaidenName;
        _tmpMaidenName = _cursor.getString(_cursorIndexOfMaidenName);
        _result.setMaidenName(_tmpMaidenName);
        final boolean _tmpActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp != 0;
        _result.setActive(_tmpActive);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        _result.setGender(_tmpGender);
        final String _tmpClientFirstLogin;
        _tmpClientFirstLogin = _cursor.getString(_cursorIndexOfClientFirstLogin);
        _result.setClientFirstLogin(_tmpClientFirstLogin);
        final String _tmpLastSuccessfulLogin;
        _tmpLastSuccessfulLogin = _cursor.getString(_cursorIndexOfLastSuccessfulLogin);
        _result.setLastSuccessfulLogin(_tmpLastSuccessfulLogin);
        final String _tmpOrgId;
        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        _result.setOrgId(_tmpOrgId);
        final String _tmpCompanyName;
        _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        _result.setCompanyName(_tmpCompanyName);
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        _result.setUserType(_tmpUserType);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _result.setAddress(_tmpAddress);
        final boolean _tmpPasswordReset;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPasswordReset);
        _tmpPasswordReset = _tmp_1 != 0;
        _result.setPasswordReset(_tmpPasswordReset);
        final String _tmpRole;
        _tmpRole = _cursor.getString(_cursorIndexOfRole);
        _result.setRole(_tmpRole);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        _result.setCreated(_tmpCreated);
        final boolean _tmpEnrolled;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEnrolled);
        _tmpEnrolled = _tmp_2 != 0;
        _result.setEnrolled(_tmpEnrolled);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _result.setToken(_tmpToken);
        final int _tmpFailedLoginAttempts;
        _tmpFailedLoginAttempts = _cursor.getInt(_cursorIndexOfFailedLoginAttempts);
        _result.setFailedLoginAttempts(_tmpFailedLoginAttempts);
        final long _tmpLastPasswordChange;
        _tmpLastPasswordChange = _cursor.getLong(_cursorIndexOfLastPasswordChange);
        _result.setLastPasswordChange(_tmpLastPasswordChange);
        final String _tmpSmileId;
        _tmpSmileId = _cursor.getString(_cursorIndexOfSmileId);
        _result.setSmileId(_tmpSmileId);
        final String _tmpSmileJobId;
        _tmpSmileJobId = _cursor.getString(_cursorIndexOfSmileJobId);
        _result.setSmileJobId(_tmpSmileJobId);
        final String _tmpPhoneCode;
        _tmpPhoneCode = _cursor.getString(_cursorIndexOfPhoneCode);
        _result.setPhoneCode(_tmpPhoneCode);
        final boolean _tmpIsAdmin;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdmin);
        _tmpIsAdmin = _tmp_3 != 0;
        _result.setAdmin(_tmpIsAdmin);
        final byte[] _tmpSelfieImage;
        _tmpSelfieImage = _cursor.getBlob(_cursorIndexOfSelfieImage);
        _result.setSelfieImage(_tmpSelfieImage);
        final byte[] _tmpVerifiableImage;
        _tmpVerifiableImage = _cursor.getBlob(_cursorIndexOfVerifiableImage);
        _result.setVerifiableImage(_tmpVerifiableImage);
      } else {
        // Null is the only sign of a failed match; the method does not say whether the email or
        // the password was the part that differed.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, so the pooled object is no longer
      // in use when it goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
