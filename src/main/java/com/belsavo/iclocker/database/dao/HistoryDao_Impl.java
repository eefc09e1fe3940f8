/*
 * Saves, removes and reads History rows in the app's Room database, converting each row's twenty
 * columns to and from a History object. The constructor builds four reusable statement helpers:
 * insert-or-replace, delete by id, full update by id, and delete by email. Each write method runs
 * one helper inside its own transaction, which commits only if no exception escapes. Each read
 * binds its arguments into a pooled query, walks the cursor and copies every column into a new
 * History. Two reads return LiveData that re-runs the query whenever the History table changes;
 * the other three run once on the calling thread. Booleans are stored as 1 or 0, and null strings
 * are bound as SQL NULL.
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

import com.belsavo.iclocker.database.model.History;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every statement and query here goes through the same database handle, so writes made by one
 * method are seen by the invalidation tracker that refreshes the LiveData reads.
 */
public class HistoryDao_Impl implements HistoryDao {
    /**
     * Database that owns every statement, transaction and cursor below; its invalidation tracker
     * also tells the LiveData queries when the History table has changed.
     */
    private final RoomDatabase __db;

    /**
     * Writes one History, or each History of a list, with INSERT OR REPLACE and all twenty columns
     * bound; insertHistory and insertMultipleHistories both use it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfHistory;

    /**
     * Deletes the row whose id equals the given History's id; every other field of the passed
     * object is ignored.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHistory;

    /**
     * Rewrites all twenty columns of the row whose id equals the given History's id.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfHistory;

    /**
     * One shared DELETE-by-email statement; each use must acquire it and release it afterwards so
     * the next caller can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryForUser;

    /**
     * All four helpers are built here, but each only supplies its SQL text through createQuery;
     * the statement is compiled when it is first acquired, so constructing this object does no
     * database work.
     */
    public HistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The column order in createQuery must match the bind positions below: position 1 is id
        // and position 20 is userId, and a mismatch would write values into the wrong columns.
        this.__insertionAdapterOfHistory = new EntityInsertionAdapter<History>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means an insert that collides with an existing row on a unique key
                // deletes that row and writes the new one instead of throwing, so saving a History
                // that already exists overwrites it.
                return "INSERT OR REPLACE INTO `History`(`id`,`created`,`active`,`lastModified`,`email`,`orgId`,`locId`,`deviceId`,`latitude`,`longitude`,`authMode`,`address`,`punctualityType`,`locationName`,`clockInMode`,`actionType`,`clockInLocationStatus`,`match`,`time`,`userId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, History value) {
                // The id is written exactly as the object holds it, including 0; nothing in this
                // statement assigns a new id.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCreated());
                // SQLite has no boolean type, so active is stored as 1 for true and 0 for false;
                // the read paths turn any nonzero value back into true.
                final int _tmp;
                _tmp = value.isActive() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                stmt.bindLong(4, value.getLastModified());
                // bindString does not accept null, so each nullable string is checked first; a
                // null email, for example, is stored as SQL NULL in column 5.
                if (value.getEmail() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEmail());
                }
                if (value.getOrgId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOrgId());
                }
                if (value.getLocId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLocId());
                }
                if (value.getDeviceId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDeviceId());
                }
                // Latitude and longitude are primitive doubles, so they are always bound as
                // numbers and never stored as NULL.
                stmt.bindDouble(9, value.getLatitude());
                stmt.bindDouble(10, value.getLongitude());
                if (value.getAuthMode() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getAuthMode());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAddress());
                }
                if (value.getPunctualityType() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getPunctualityType());
                }
                if (value.getLocationName() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getLocationName());
                }
                if (value.getClockInMode() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getClockInMode());
                }
                if (value.getActionType() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getActionType());
                }
                if (value.getClockInLocationStatus() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getClockInLocationStatus());
                }
                // match uses the same 1/0 encoding as active, stored in position 18.
                final int _tmp_1;
                _tmp_1 = value.isMatch() ? 1 : 0;
                stmt.bindLong(18, _tmp_1);
                // time goes in position 19; the two methods that sort their results order by this
                // column.
                stmt.bindLong(19, value.getTime());
                // userId is the last column, position 20; getSingleHistory and getHistoryCount
                // filter on it.
                if (value.getUserId() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getUserId());
                }
            }
        };
        // Only the id is bound, so a History with nothing but its id set is enough to delete the
        // matching row.
        this.__deletionAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
            @Override
            public String createQuery() {
                // If no row has this id the statement affects zero rows and raises no error.
                return "DELETE FROM `History` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, History value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Positions 1 to 20 carry the new values and position 21 selects the row, and both read
        // the same getId, so an update rewrites a row in place and never moves it to another id.
        this.__updateAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw and undo this statement; a History
                // whose id matches no row changes nothing and raises no error.
                return "UPDATE OR ABORT `History` SET `id` = ?,`created` = ?,`active` = ?,`lastModified` = ?,`email` = ?,`orgId` = ?,`locId` = ?,`deviceId` = ?,`latitude` = ?,`longitude` = ?,`authMode` = ?,`address` = ?,`punctualityType` = ?,`locationName` = ?,`clockInMode` = ?,`actionType` = ?,`clockInLocationStatus` = ?,`match` = ?,`time` = ?,`userId` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, History value) {
                // Same order and null handling as the insert binding; it must stay aligned with
                // the SET clause column by column.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCreated());
                final int _tmp;
                _tmp = value.isActive() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                stmt.bindLong(4, value.getLastModified());
                if (value.getEmail() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEmail());
                }
                if (value.getOrgId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOrgId());
                }
                if (value.getLocId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLocId());
                }
                if (value.getDeviceId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDeviceId());
                }
                stmt.bindDouble(9, value.getLatitude());
                stmt.bindDouble(10, value.getLongitude());
                if (value.getAuthMode() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getAuthMode());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAddress());
                }
                if (value.getPunctualityType() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getPunctualityType());
                }
                if (value.getLocationName() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getLocationName());
                }
                if (value.getClockInMode() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getClockInMode());
                }
                if (value.getActionType() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getActionType());
                }
                if (value.getClockInLocationStatus() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getClockInLocationStatus());
                }
                // Same 1/0 boolean encoding as in the insert, for the match column.
                final int _tmp_1;
                _tmp_1 = value.isMatch() ? 1 : 0;
                stmt.bindLong(18, _tmp_1);
                stmt.bindLong(19, value.getTime());
                if (value.getUserId() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getUserId());
                }
                // The WHERE placeholder takes the id again, the same value already bound to
                // position 1.
                stmt.bindLong(21, value.getId());
            }
        };
        // The email delete has a fixed SQL shape and only its single argument changes between
        // calls, so one shared statement serves every call.
        this.__preparedStmtOfDeleteHistoryForUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Under SQL comparison rules email=NULL is never true, so rows whose email is NULL
                // are never removed by this statement.
                final String _query = "DELETE FROM History WHERE email=?";
                return _query;
            }
        };
    }

    /**
     * The insert runs inside a transaction; if it throws, endTransaction finds no success mark and
     * rolls the write back.
     */
    @Override
    public void insertHistory(History historyInput) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfHistory.insert(historyInput);
            // The success mark has to come after the write and before endTransaction; without it
            // endTransaction rolls back even a completed insert.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The whole list goes into one transaction: if any single insert throws, none of the list is
     * kept. An empty list commits a transaction with no writes.
     */
    @Override
    public void insertMultipleHistories(List<History> histories) {
        __db.beginTransaction();
        try {
            // Each element is bound and inserted in turn with the same statement, and OR REPLACE
            // applies to every one of them.
            __insertionAdapterOfHistory.insert(histories);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes by id only, inside its own transaction that commits when no exception escapes.
     */
    @Override
    public void deleteRecord(History history) {
        __db.beginTransaction();
        try {
            // handle binds the id and runs the DELETE; the affected-row count it returns is not
            // passed on to the caller.
            __deletionAdapterOfHistory.handle(history);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Rewrites the stored row for this History's id inside its own transaction; the caller gets no
     * result back.
     */
    @Override
    public void updateRecord(History history) {
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, 0 when the id is absent, but that count
            // is not passed on, so an update of a missing id completes silently.
            __updateAdapterOfHistory.handle(history);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes every History row whose email equals the argument, in one transaction.
     */
    @Override
    public void deleteHistoryForUser(String email) {
        // The shared statement is acquired before the transaction begins and released in the
        // finally after it ends, so it is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryForUser.acquire();
        __db.beginTransaction();
        try {
            // A null email binds NULL, and since email=NULL is never true the call then deletes
            // nothing.
            if (email == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, email);
            }
            // executeUpdateDelete runs the DELETE; its affected-row count is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Releasing after endTransaction makes the shared statement available to the next
            // caller only once this use has fully finished.
            __preparedStmtOfDeleteHistoryForUser.release(_stmt);
        }
    }

    /**
     * Returns every row for one email as LiveData. The query first runs when the LiveData becomes
     * active and runs again after any change to the History table, including changes to rows for
     * other emails.
     */
    @Override
    public LiveData<List<History>> fetchAllHistories(String email) {
        // There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
        final String _sql = "SELECT * FROM History WHERE email=?";
        // The query object comes from a pool and stays bound for the whole life of the LiveData,
        // because every refresh re-executes it; it is returned to the pool only in finalize below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null email binds NULL, which matches no rows, so the LiveData then always holds an
        // empty list.
        if (email == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, email);
        }
        // ComputableLiveData runs compute on a background executor and posts the result, so the
        // cursor work below does not run on the calling thread.
        return new ComputableLiveData<List<History>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<History> compute() {
                // The observer is registered on the first compute rather than when the LiveData is
                // created, so a LiveData that is never observed never subscribes to table changes.
                if (_observer == null) {
                    // The observer watches the History table by name; any insert, update or delete
                    // on that table through this database marks the result stale.
                    _observer = new InvalidationTracker.Observer("History") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // invalidate schedules a new compute, which re-runs the same bound
                            // query and posts a fresh list to observers.
                            invalidate();
                        }
                    };
                    // Weak registration lets the tracker drop this observer once nothing
                    // references it, instead of the tracker keeping it alive.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Every compute executes the same statement with the arguments bound at call time,
                // so a refresh cannot change which email is queried.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are resolved by name once per run; getColumnIndexOrThrow
                    // throws IllegalArgumentException if the result lacks any of these columns.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
                    final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
                    final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
                    final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
                    final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
                    final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
                    final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
                    final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
                    final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
                    final int _cursorIndexOfAuthMode = _cursor.getColumnIndexOrThrow("authMode");
                    final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
                    final int _cursorIndexOfPunctualityType = _cursor.getColumnIndexOrThrow("punctualityType");
                    final int _cursorIndexOfLocationName = _cursor.getColumnIndexOrThrow("locationName");
                    final int _cursorIndexOfClockInMode = _cursor.getColumnIndexOrThrow("clockInMode");
                    final int _cursorIndexOfActionType = _cursor.getColumnIndexOrThrow("actionType");
                    final int _cursorIndexOfClockInLocationStatus = _cursor.getColumnIndexOrThrow("clockInLocationStatus");
                    final int _cursorIndexOfMatch = _cursor.getColumnIndexOrThrow("match");
                    final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    // The list is sized from the row count; when no rows match, the result is an
                    // empty list, never null.
                    final List<History> _result = new ArrayList<History>(_cursor.getCount());
                    // Each row becomes a new History filled through its setters, so no object is
                    // shared between rows or between refreshes.
                    while(_cursor.moveToNext()) {
                        final History _item;
                        _item = new History();
                        final long _tmpId;
                        // Numeric columns are read with getLong, matching how the insert bound
                        // them with bindLong.
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        _item.setCreated(_tmpCreated);
                        final boolean _tmpActive;
                        final int _tmp;
                        // Example of the decoding: a stored 1 gives true, 0 gives false, and any
                        // other nonzero value such as 2 also gives true.
                        _tmp = _cursor.getInt(_cursorIndexOfActive);
                        _tmpActive = _tmp != 0;
                        _item.setActive(_tmpActive);
                        final long _tmpLastModified;
                        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
                        _item.setLastModified(_tmpLastModified);
                        final String _tmpEmail;
                        // getString returns null for a NULL column, so string fields stored as
                        // NULL come back as null.
                        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                        _item.setEmail(_tmpEmail);
                        final String _tmpOrgId;
                        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
                        _item.setOrgId(_tmpOrgId);
                        final String _tmpLocId;
                        _tmpLocId = _cursor.getString(_cursorIndexOfLocId);
                        _item.setLocId(_tmpLocId);
                        final String _tmpDeviceId;
                        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                        _item.setDeviceId(_tmpDeviceId);
                        final double _tmpLatitude;
                        // Coordinates come back as doubles exactly as bindDouble stored them.
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.setLatitude(_tmpLatitude);
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.setLongitude(_tmpLongitude);
                        final String _tmpAuthMode;
                        _tmpAuthMode = _cursor.getString(_cursorIndexOfAuthMode);
                        _item.setAuthMode(_tmpAuthMode);
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        _item.setAddress(_tmpAddress);
                        final String _tmpPunctualityType;
                        _tmpPunctualityType = _cursor.getString(_cursorIndexOfPunctualityType);
                        _item.setPunctualityType(_tmpPunctualityType);
                        final String _tmpLocationName;
                        _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                        _item.setLocationName(_tmpLocationName);
                        final String _tmpClockInMode;
                        _tmpClockInMode = _cursor.getString(_cursorIndexOfClockInMode);
                        _item.setClockInMode(_tmpClockInMode);
                        final String _tmpActionType;
                        _tmpActionType = _cursor.getString(_cursorIndexOfActionType);
                        _item.setActionType(_tmpActionType);
                        final String _tmpClockInLocationStatus;
                        _tmpClockInLocationStatus = _cursor.getString(_cursorIndexOfClockInLocationStatus);
                        _item.setClockInLocationStatus(_tmpClockInLocationStatus);
                        final boolean _tmpMatch;
                        final int _tmp_1;
                        // match is decoded the same way as active: nonzero means true.
                        _tmp_1 = _cursor.getInt(_cursorIndexOfMatch);
                        _tmpMatch = _tmp_1 != 0;
                        _item.setMatch(_tmpMatch);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        _item.setTime(_tmpTime);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        _item.setUserId(_tmpUserId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed in finally so it is freed even if a column lookup
                    // throws; the pooled query is kept because later refreshes still need it.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to the pool only when this LiveData object is garbage
                // collected, because any later invalidation must be able to run it again.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Returns, as LiveData, rows that match both the email and the locId, refreshed after any
     * change to the History table.
     */
    @Override
    public LiveData<List<History>> fetchFiveLiveHistories(String email, String locId) {
        // ORDER BY time sorts ascending, so LIMIT 10 keeps the ten smallest time values; for
        // example, 15 matches with times 1 to 15 yield the rows with times 1 through 10, in that
        // order.
        final String _sql = "SELECT * FROM History WHERE email=? AND locId=? ORDER BY time LIMIT 10";
        // Two placeholders, so the pooled query is taken with an argument count of 2; the count
        // must match the number of question marks.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (email == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, email);
        }
        // The second placeholder is locId; a null locId binds NULL and then matches no rows, just
        // as a null email does.
        _argIndex = 2;
        if (locId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, locId);
        }
        return new ComputableLiveData<List<History>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<History> compute() {
                // Same lazy registration as in fetchAllHistories: the table observer is created on
                // the first compute and registered weakly.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("History") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Re-executed on every refresh with the email and locId bound when the method was
                // called.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
                    final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
                    final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
                    final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
                    final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
                    final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
                    final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
                    final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
                    final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
                    final int _cursorIndexOfAuthMode = _cursor.getColumnIndexOrThrow("authMode");
                    final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
                    final int _cursorIndexOfPunctualityType = _cursor.getColumnIndexOrThrow("punctualityType");
                    final int _cursorIndexOfLocationName = _cursor.getColumnIndexOrThrow("locationName");
                    final int _cursorIndexOfClockInMode = _cursor.getColumnIndexOrThrow("clockInMode");
                    final int _cursorIndexOfActionType = _cursor.getColumnIndexOrThrow("actionType");
                    final int _cursorIndexOfClockInLocationStatus = _cursor.getColumnIndexOrThrow("clockInLocationStatus");
                    final int _cursorIndexOfMatch = _cursor.getColumnIndexOrThrow("match");
                    final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    // The list holds at most ten items because of the LIMIT clause.
                    final List<History> _result = new ArrayList<History>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final History _item;
                        _item = new History();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        _item.setCreated(_tmpCreated);
                        final boolean _tmpActive;
                        final int _tmp;
                        // Nonzero means true, as for every boolean column here.
                        _tmp = _cursor.getInt(_cursorIndexOfActive);
                        _tmpActive = _tmp != 0;
                        _item.setActive(_tmpActive);
                        final long _tmpLastModified;
                        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
                        _item.setLastModified(_tmpLastModified);
                        final String _tmpEmail;
                        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                        _item.setEmail(_tmpEmail);
                        final String _tmpOrgId;
                        _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
                        _item.setOrgId(_tmpOrgId);
                        final String _tmpLocId;
                        _tmpLocId = _cursor.getString(_cursorIndexOfLocId);
                        _item.setLocId(_tmpLocId);
                        final String _tmpDeviceId;
                        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                        _item.setDeviceId(_tmpDeviceId);
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.setLatitude(_tmpLatitude);
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.setLongitude(_tmpLongitude);
                        final String _tmpAuthMode;
                        _tmpAuthMode = _cursor.getString(_cursorIndexOfAuthMode);
                        _item.setAuthMode(_tmpAuthMode);
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        _item.setAddress(_tmpAddress);
                        final String _tmpPunctualityType;
                        _tmpPunctualityType = _cursor.getString(_cursorIndexOfPunctualityType);
                        _item.setPunctualityType(_tmpPunctualityType);
                        final String _tmpLocationName;
                        _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                        _item.setLocationName(_tmpLocationName);
                        final String _tmpClockInMode;
                        _tmpClockInMode = _cursor.getString(_cursorIndexOfClockInMode);
                        _item.setClockInMode(_tmpClockInMode);
                        final String _tmpActionType;
                        _tmpActionType = _cursor.getString(_cursorIndexOfActionType);
                        _item.setActionType(_tmpActionType);
                        final String _tmpClockInLocationStatus;
                        _tmpClockInLocationStatus = _cursor.getString(_cursorIndexOfClockInLocationStatus);
                        _item.setClockInLocationStatus(_tmpClockInLocationStatus);
                        final boolean _tmpMatch;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfMatch);
                        // Nonzero means true for match as well.
                        _tmpMatch = _tmp_1 != 0;
                        _item.setMatch(_tmpMatch);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        _item.setTime(_tmpTime);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        _item.setUserId(_tmpUserId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the query stays bound for the next refresh.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released only when the LiveData object is garbage collected, since invalidations
                // may still need the bound query.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Runs once, synchronously on the calling thread, and returns every row for the email sorted
     * by time ascending; the SQL has no LIMIT, so all matching rows are returned, and the list
     * does not update afterwards.
     */
    @Override
    public List<History> fetchFiveHistories(String email) {
        // Ascending sort: the row with the smallest time value comes first.
        final String _sql = "SELECT * FROM History WHERE email=? ORDER BY time";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (email == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, email);
        }
        // The query executes on the calling thread and the method blocks until every row is read.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
            final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
            final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
            final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfAuthMode = _cursor.getColumnIndexOrThrow("authMode");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
            final int _cursorIndexOfPunctualityType = _cursor.getColumnIndexOrThrow("punctualityType");
            final int _cursorIndexOfLocationName = _cursor.getColumnIndexOrThrow("locationName");
            final int _cursorIndexOfClockInMode = _cursor.getColumnIndexOrThrow("clockInMode");
            final int _cursorIndexOfActionType = _cursor.getColumnIndexOrThrow("actionType");
            final int _cursorIndexOfClockInLocationStatus = _cursor.getColumnIndexOrThrow("clockInLocationStatus");
            final int _cursorIndexOfMatch = _cursor.getColumnIndexOrThrow("match");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            // An empty list, not null, is returned when no rows match, including when email is
            // null.
            final List<History> _result = new ArrayList<History>(_cursor.getCount());
            // Each row is copied into its own History, with booleans decoded from 1/0 and NULL
            // strings returned as null.
            while(_cursor.moveToNext()) {
                final History _item;
                _item = new History();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                _item.setCreated(_tmpCreated);
                final boolean _tmpActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfActive);
                _tmpActive = _tmp != 0;
                _item.setActive(_tmpActive);
                final long _tmpLastModified;
                _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
                _item.setLastModified(_tmpLastModified);
                final String _tmpEmail;
                _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                _item.setEmail(_tmpEmail);
                final String _tmpOrgId;
                _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
                _item.setOrgId(_tmpOrgId);
                final String _tmpLocId;
                _tmpLocId = _cursor.getString(_cursorIndexOfLocId);
                _item.setLocId(_tmpLocId);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.setLongitude(_tmpLongitude);
                final String _tmpAuthMode;
                _tmpAuthMode = _cursor.getString(_cursorIndexOfAuthMode);
                _item.setAuthMode(_tmpAuthMode);
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                _item.setAddress(_tmpAddress);
                final String _tmpPunctualityType;
                _tmpPunctualityType = _cursor.getString(_cursorIndexOfPunctualityType);
                _item.setPunctualityType(_tmpPunctualityType);
                final String _tmpLocationName;
                _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                _item.setLocationName(_tmpLocationName);
                final String _tmpClockInMode;
                _tmpClockInMode = _cursor.getString(_cursorIndexOfClockInMode);
                _item.setClockInMode(_tmpClockInMode);
                final String _tmpActionType;
                _tmpActionType = _cursor.getString(_cursorIndexOfActionType);
                _item.setActionType(_tmpActionType);
                final String _tmpClockInLocationStatus;
                _tmpClockInLocationStatus = _cursor.getString(_cursorIndexOfClockInLocationStatus);
                _item.setClockInLocationStatus(_tmpClockInLocationStatus);
                final boolean _tmpMatch;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfMatch);
                _tmpMatch = _tmp_1 != 0;
                _item.setMatch(_tmpMatch);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, and both happen in finally, so
            // neither is kept after the method returns, even on an exception.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the first row matching both orgId and userId, or null when no row matches.
     */
    @Override
    public History getSingleHistory(String orgId, String userId) {
        // With no ORDER BY, if several rows match, which one comes first depends on SQLite and is
        // not fixed by this query.
        final String _sql = "SELECT * FROM History WHERE orgId=? AND userId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null orgId or userId binds NULL, which matches nothing, so the method then returns
        // null.
        if (orgId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, orgId);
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
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
            final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfOrgId = _cursor.getColumnIndexOrThrow("orgId");
            final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
            final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfAuthMode = _cursor.getColumnIndexOrThrow("authMode");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
            final int _cursorIndexOfPunctualityType = _cursor.getColumnIndexOrThrow("punctualityType");
            final int _cursorIndexOfLocationName = _cursor.getColumnIndexOrThrow("locationName");
            final int _cursorIndexOfClockInMode = _cursor.getColumnIndexOrThrow("clockInMode");
            final int _cursorIndexOfActionType = _cursor.getColumnIndexOrThrow("actionType");
            final int _cursorIndexOfClockInLocationStatus = _cursor.getColumnIndexOrThrow("clockInLocationStatus");
            final int _cursorIndexOfMatch = _cursor.getColumnIndexOrThrow("match");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final History _result;
            // moveToFirst returns false when there are no rows; only the first row is read even
            // when more exist.
            if(_cursor.moveToFirst()) {
                _result = new History();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                _result.setCreated(_tmpCreated);
                final boolean _tmpActive;
                final int _tmp;
                // Same 1/0 decoding as in the list queries: any nonzero value becomes true.
                _tmp = _cursor.getInt(_cursorIndexOfActive);
                _tmpActive = _tmp != 0;
                _result.setActive(_tmpActive);
                final long _tmpLastModified;
                _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
                _result.setLastModified(_tmpLastModified);
                final String _tmpEmail;
                _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                _result.setEmail(_tmpEmail);
                final String _tmpOrgId;
                _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
                _result.setOrgId(_tmpOrgId);
                final String _tmpLocId;
                _tmpLocId = _cursor.getString(_cursorIndexOfLocId);
                _result.setLocId(_tmpLocId);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _result.setDeviceId(_tmpDeviceId);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.setLongitude(_tmpLongitude);
                final String _tmpAuthMode;
                _tmpAuthMode = _cursor.getString(_cursorIndexOfAuthMode);
                _result.setAuthMode(_tmpAuthMode);
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                _result.setAddress(_tmpAddress);
                final String _tmpPunctualityType;
                _tmpPunctualityType = _cursor.getString(_cursorIndexOfPunctualityType);
                _result.setPunctualityType(_tmpPunctualityType);
                final String _tmpLocationName;
                _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                _result.setLocationName(_tmpLocationName);
                final String _tmpClockInMode;
                _tmpClockInMode = _cursor.getString(_cursorIndexOfClockInMode);
                _result.setClockInMode(_tmpClockInMode);
                final String _tmpActionType;
                _tmpActionType = _cursor.getString(_cursorIndexOfActionType);
                _result.setActionType(_tmpActionType);
                final String _tmpClockInLocationStatus;
                _tmpClockInLocationStatus = _cursor.getString(_cursorIndexOfClockInLocationStatus);
                _result.setClockInLocationStatus(_tmpClockInLocationStatus);
                final boolean _tmpMatch;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfMatch);
                _tmpMatch = _tmp_1 != 0;
                _result.setMatch(_tmpMatch);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
            } else {
                // No match gives null rather than an empty History, so callers must check for null
                // before using the result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The pooled query is returned right after use because this method keeps no reference
            // to it.
            _statement.release();
        }
    }

    /**
     * Counts History rows whose userId equals the argument, running once on the calling thread.
     */
    @Override
    public int getHistoryCount(String userId) {
        // COUNT(*) produces a single row, holding 0 when nothing matches; a null userId binds NULL
        // and so counts zero rows.
        final String _sql = "SELECT COUNT(*) FROM History WHERE userId=?";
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
            // The aggregate always yields one row, so moveToFirst succeeds; the else branch only
            // makes the method return 0 if the cursor is ever empty.
            if (_cursor.moveToFirst()) {
                // Column 0 is the only column in the result, the count itself, read as an int.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // Cursor and pooled query are both freed in finally, so an exception during the read
            // does not leak either.
            _statement.release();
        }
    }
}
