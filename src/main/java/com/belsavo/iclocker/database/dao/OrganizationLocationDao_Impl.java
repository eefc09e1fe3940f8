/*
 * Stores and reads OrganizationLocation rows in a Room database. Writes go through prepared
 * insert, update and delete statements, and reads bind the caller's ids into SELECT queries and
 * copy each cursor row into a new OrganizationLocation. All seven write methods wrap their
 * statement in a transaction on the shared RoomDatabase, so a thrown exception rolls the change
 * back. fetchAllLocations and getOrganizationLocations return LiveData that re-runs its SELECT
 * whenever the table is reported changed. getSingleLocation and getUserLocationIds query once on
 * the calling thread. Bind positions follow the column lists in the SQL strings, so the strings
 * and binders must be changed together, while the cursor readers look columns up by name.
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

import com.belsavo.iclocker.database.model.OrganizationLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields below are declared with raw types, so calls such as insert(location) are
 * unchecked; this annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public class OrganizationLocationDao_Impl implements OrganizationLocationDao {
    /**
     * Database every statement here runs against; the write paths use its transaction methods and
     * the LiveData paths use its invalidation tracker.
     */
    private final RoomDatabase __db;

    /**
     * Binds all twenty entity columns into an INSERT OR REPLACE statement; both insert methods
     * share this one adapter.
     */
    private final EntityInsertionAdapter __insertionAdapterOfOrganizationLocation;

    /**
     * Deletes by locationId alone, so no other field of the object passed to deleteRecord, userId
     * included, narrows which rows are removed.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOrganizationLocation;

    /**
     * Rewrites all twenty columns of the row whose locationId equals the object's own locationId;
     * only updateRecord uses it.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfOrganizationLocation;

    /**
     * Reusable compiled DELETE statement, acquired and released around a single call; this one
     * matches on userId and locationId together.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteLocationForUserLoc;

    /**
     * Matches userId together with organizationId, so it removes every location a user has within
     * one organization.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteLocationForUser;

    /**
     * Matches userId only, removing every location of that user across all organizations.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllUserLocation;

    /**
     * Builds each adapter and shared statement once per DAO; the SQL strings are compiled when a
     * statement is first acquired, not in this constructor.
     */
    public OrganizationLocationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOrganizationLocation = new EntityInsertionAdapter<OrganizationLocation>(__db) {
            @Override
            public String createQuery() {
                // On a clash with an existing row over a unique or primary key, INSERT OR REPLACE
                // makes SQLite delete the old row and insert this one, so inserting a location
                // again overwrites it instead of failing. Placeholder n here is filled by bind
                // position n below.
                return "INSERT OR REPLACE INTO `OrganizationLocation`(`id`,`locationId`,`address`,`name`,`orgName`,`organizationId`,`longitude`,`latitude`,`locationType`,`countryId`,`stateId`,`resumption`,`gracePeriodInMinutes`,`userId`,`active`,`countryName`,`stateName`,`resumptionTimezoneId`,`radiusThreshold`,`clockOutTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OrganizationLocation value) {
                // Positions follow the column list in createQuery: 1 is id, 2 is locationId, and
                // so on up to 20 for clockOutTime. Each String column binds SQL NULL when its
                // field is null, because the String binders do not take null.
                stmt.bindLong(1, value.id);
                if (value.locationId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.locationId);
                }
                if (value.address == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.address);
                }
                if (value.name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.name);
                }
                if (value.orgName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.orgName);
                }
                if (value.organizationId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.organizationId);
                }
                // Longitude and latitude go through bindDouble with no null branch, so the columns
                // always receive a number.
                stmt.bindDouble(7, value.getLongitude());
                stmt.bindDouble(8, value.getLatitude());
                if (value.getLocationType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLocationType());
                }
                if (value.getCountryId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCountryId());
                }
                if (value.getStateId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getStateId());
                }
                // Resumption and grace period are bound with bindLong and no null check; the
                // readers restore them with getLong and getInt respectively.
                stmt.bindLong(12, value.getResumption());
                stmt.bindLong(13, value.getGracePeriodInMinutes());
                if (value.userId == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.userId);
                }
                // SQLite has no boolean type, so active is stored as 1 for true and 0 for false;
                // the readers turn any non-zero value back into true.
                final int _tmp;
                _tmp = value.isActive() ? 1 : 0;
                stmt.bindLong(15, _tmp);
                if (value.getCountryName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getCountryName());
                }
                if (value.getStateName() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getStateName());
                }
                if (value.getResumptionTimezoneId() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getResumptionTimezoneId());
                }
                // Radius threshold and clock-out time are written as integers; the readers restore
                // them with getInt and getLong.
                stmt.bindLong(19, value.getRadiusThreshold());
                stmt.bindLong(20, value.getClockOutTime());
            }
        };
        // The DELETE is keyed on locationId only. If locationId is null, NULL is bound, and
        // because NULL = NULL is never true in SQL, no row is removed.
        this.__deletionAdapterOfOrganizationLocation = new EntityDeletionOrUpdateAdapter<OrganizationLocation>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `OrganizationLocation` WHERE `locationId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OrganizationLocation value) {
                if (value.locationId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.locationId);
                }
            }
        };
        // Positions 1 to 20 mirror the insertion binder exactly, and position 21 feeds the WHERE
        // clause.
        this.__updateAdapterOfOrganizationLocation = new EntityDeletionOrUpdateAdapter<OrganizationLocation>(__db) {
            @Override
            public String createQuery() {
                // If the new values break a constraint, UPDATE OR ABORT cancels the statement and
                // the exception propagates out of updateRecord, whose transaction then ends
                // without being marked successful.
                return "UPDATE OR ABORT `OrganizationLocation` SET `id` = ?,`locationId` = ?,`address` = ?,`name` = ?,`orgName` = ?,`organizationId` = ?,`longitude` = ?,`latitude` = ?,`locationType` = ?,`countryId` = ?,`stateId` = ?,`resumption` = ?,`gracePeriodInMinutes` = ?,`userId` = ?,`active` = ?,`countryName` = ?,`stateName` = ?,`resumptionTimezoneId` = ?,`radiusThreshold` = ?,`clockOutTime` = ? WHERE `locationId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OrganizationLocation value) {
                stmt.bindLong(1, value.id);
                if (value.locationId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.locationId);
                }
                if (value.address == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.address);
                }
                if (value.name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.name);
                }
                if (value.orgName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.orgName);
                }
                if (value.organizationId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.organizationId);
                }
                stmt.bindDouble(7, value.getLongitude());
                stmt.bindDouble(8, value.getLatitude());
                if (value.getLocationType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLocationType());
                }
                if (value.getCountryId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCountryId());
                }
                if (value.getStateId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getStateId());
                }
                stmt.bindLong(12, value.getResumption());
                stmt.bindLong(13, value.getGracePeriodInMinutes());
                if (value.userId == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.userId);
                }
                final int _tmp;
                _tmp = value.isActive() ? 1 : 0;
                stmt.bindLong(15, _tmp);
                if (value.getCountryName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getCountryName());
                }
                if (value.getStateName() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getStateName());
                }
                if (value.getResumptionTimezoneId() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getResumptionTimezoneId());
                }
                stmt.bindLong(19, value.getRadiusThreshold());
                stmt.bindLong(20, value.getClockOutTime());
                // Position 21 takes the same locationId as position 2, so an update cannot move a
                // row to a new locationId. An entity whose locationId is null matches nothing and
                // changes no row.
                if (value.locationId == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.locationId);
                }
            }
        };
        // Both userId and locationId must match, so a row with the same locationId but another
        // userId is kept.
        this.__preparedStmtOfDeleteLocationForUserLoc = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM OrganizationLocation WHERE userId=? AND locationId=?";
                return _query;
            }
        };
        // Removes the rows where both userId and organizationId match; rows of the same user in
        // other organizations are kept.
        this.__preparedStmtOfDeleteLocationForUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM OrganizationLocation WHERE userId=? AND organizationId=?";
                return _query;
            }
        };
        // Removes all rows for one userId whatever their organization or location.
        this.__preparedStmtOfDeleteAllUserLocation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM OrganizationLocation WHERE userId=?";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces one row inside a transaction. If the insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back.
     */
    @Override
    public void insertLocation(OrganizationLocation location) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfOrganizationLocation.insert(location);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMultipleLocations(List<OrganizationLocation> organizationLocations) {
        __db.beginTransaction();
        try {
            // The list overload reuses one compiled statement for each element, and because it
            // runs inside this transaction, all rows commit together or, if any throws, none do.
            // An empty list commits nothing.
            __insertionAdapterOfOrganizationLocation.insert(organizationLocations);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Delegates to the locationId-keyed delete adapter inside a transaction; the deleted-row count
     * from handle is discarded.
     */
    @Override
    public void deleteRecord(OrganizationLocation db_checkpoint_model) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfOrganizationLocation.handle(db_checkpoint_model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateRecord(OrganizationLocation dbRecord) {
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, and this method drops it; an unknown
            // locationId changes zero rows and raises no error.
            __updateAdapterOfOrganizationLocation.handle(dbRecord);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteLocationForUserLoc(String userId, String locationId) {
        // The statement is acquired before the transaction starts so that the finally block can
        // always release it, even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLocationForUserLoc.acquire();
        __db.beginTransaction();
        try {
            // Positions follow the order of the ? marks in the SQL: userId is 1 and locationId is
            // 2. A null argument binds NULL, which matches no row.
            int _argIndex = 1;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            _argIndex = 2;
            if (locationId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, locationId);
            }
            // executeUpdateDelete returns how many rows were removed; that count is not used here.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release hands the compiled statement back for the next call. Without it, the
            // statement stays marked as in use, and each later call compiles a fresh one.
            __preparedStmtOfDeleteLocationForUserLoc.release(_stmt);
        }
    }

    @Override
    public void deleteLocationForUser(String userId, String orgId) {
        // Same acquire, transaction and release order as deleteLocationForUserLoc, with orgId
        // bound at position 2.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLocationForUser.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            _argIndex = 2;
            if (orgId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, orgId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteLocationForUser.release(_stmt);
        }
    }

    @Override
    public void deleteAllUserLocation(String userId) {
        // Only one argument, userId at position 1. A null userId binds NULL, so nothing is
        // deleted.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUserLocation.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllUserLocation.release(_stmt);
        }
    }

    /**
     * Binds userId once, then hands the query to a ComputableLiveData that runs it whenever the
     * LiveData needs a fresh value. The same bound query object serves every recomputation, so it
     * is released only in finalize.
     */
    @Override
    public LiveData<List<OrganizationLocation>> fetchAllLocations(String userId) {
        final String _sql = "SELECT * FROM OrganizationLocation WHERE userId=?";
        // acquire takes a pooled query object sized for one argument; it must be given back with
        // release, and here that happens in finalize rather than after the first read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        return new ComputableLiveData<List<OrganizationLocation>>() {
            // Kept in a field because the tracker holds observers weakly; without this strong
            // reference the observer could be garbage collected and the LiveData would stop
            // refreshing.
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<OrganizationLocation> compute() {
                // The observer is created and registered on the first compute only, so the table
                // is watched once something has asked for data, and later computes skip this
                // block.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("OrganizationLocation") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any change to the OrganizationLocation table, not just rows of this
                            // user, marks the data stale and leads to another compute.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The query runs on the thread that ComputableLiveData computes on, not on the
                // thread that called fetchAllLocations.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column indices are looked up by name once per compute. getColumnIndexOrThrow
                    // throws if the result lacks any of these names, so a schema change must keep
                    // each one present.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
                    final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfOrgName = _cursor.getColumnIndexOrThrow("orgName");
                    final int _cursorIndexOfOrganizationId = _cursor.getColumnIndexOrThrow("organizationId");
                    final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
                    final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
                    final int _cursorIndexOfLocationType = _cursor.getColumnIndexOrThrow("locationType");
                    final int _cursorIndexOfCountryId = _cursor.getColumnIndexOrThrow("countryId");
                    final int _cursorIndexOfStateId = _cursor.getColumnIndexOrThrow("stateId");
                    final int _cursorIndexOfResumption = _cursor.getColumnIndexOrThrow("resumption");
                    final int _cursorIndexOfGracePeriodInMinutes = _cursor.getColumnIndexOrThrow("gracePeriodInMinutes");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
                    final int _cursorIndexOfCountryName = _cursor.getColumnIndexOrThrow("countryName");
                    final int _cursorIndexOfStateName = _cursor.getColumnIndexOrThrow("stateName");
                    final int _cursorIndexOfResumptionTimezoneId = _cursor.getColumnIndexOrThrow("resumptionTimezoneId");
                    final int _cursorIndexOfRadiusThreshold = _cursor.getColumnIndexOrThrow("radiusThreshold");
                    final int _cursorIndexOfClockOutTime = _cursor.getColumnIndexOrThrow("clockOutTime");
                    // The list is sized from the row count and is returned even when empty, so
                    // observers receive an empty list rather than null when the user has no
                    // locations.
                    final List<OrganizationLocation> _result = new ArrayList<OrganizationLocation>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final OrganizationLocation _item;
                        _item = new OrganizationLocation();
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.locationId = _cursor.getString(_cursorIndexOfLocationId);
                        _item.address = _cursor.getString(_cursorIndexOfAddress);
                        _item.name = _cursor.getString(_cursorIndexOfName);
                        _item.orgName = _cursor.getString(_cursorIndexOfOrgName);
                        _item.organizationId = _cursor.getString(_cursorIndexOfOrganizationId);
                        _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                        _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                        _item.setLocationType(_cursor.getString(_cursorIndexOfLocationType));
                        _item.setCountryId(_cursor.getString(_cursorIndexOfCountryId));
                        _item.setStateId(_cursor.getString(_cursorIndexOfStateId));
                        _item.setResumption(_cursor.getLong(_cursorIndexOfResumption));
                        _item.setGracePeriodInMinutes(_cursor.getInt(_cursorIndexOfGracePeriodInMinutes));
                        _item.userId = _cursor.getString(_cursorIndexOfUserId);
                        // The integer column is turned back into a boolean: for example, a stored
                        // 1 gives true, a stored 0 gives false, and any other non-zero value also
                        // gives true.
                        final boolean _tmpActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfActive);
                        _tmpActive = _tmp != 0;
                        _item.setActive(_tmpActive);
                        _item.setCountryName(_cursor.getString(_cursorIndexOfCountryName));
                        _item.setStateName(_cursor.getString(_cursorIndexOfStateName));
                        _item.setResumptionTimezoneId(_cursor.getString(_cursorIndexOfResumptionTimezoneId));
                        _item.setRadiusThreshold(_cursor.getInt(_cursorIndexOfRadiusThreshold));
                        _item.setClockOutTime(_cursor.getLong(_cursorIndexOfClockOutTime));
                        _result.add(_item);
                    }
                    // The cursor is closed in the finally block, even when a column lookup throws.
                    // The query object stays bound for the next compute.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query when this ComputableLiveData is garbage collected;
            // releasing it earlier would leave later recomputes with an object the pool may have
            // handed to another caller.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Runs once on the calling thread and returns the first row matching both locationId and
     * userId, or null when none does; rows beyond the first are ignored.
     */
    @Override
    public OrganizationLocation getSingleLocation(String locationId, String userId) {
        final String _sql = "SELECT * FROM OrganizationLocation WHERE locationId=? AND userId=?";
        // Two arguments, bound in the order of the ? marks: locationId at position 1, userId at
        // position 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (locationId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, locationId);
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
            final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
            final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfOrgName = _cursor.getColumnIndexOrThrow("orgName");
            final int _cursorIndexOfOrganizationId = _cursor.getColumnIndexOrThrow("organizationId");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLocationType = _cursor.getColumnIndexOrThrow("locationType");
            final int _cursorIndexOfCountryId = _cursor.getColumnIndexOrThrow("countryId");
            final int _cursorIndexOfStateId = _cursor.getColumnIndexOrThrow("stateId");
            final int _cursorIndexOfResumption = _cursor.getColumnIndexOrThrow("resumption");
            final int _cursorIndexOfGracePeriodInMinutes = _cursor.getColumnIndexOrThrow("gracePeriodInMinutes");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            final int _cursorIndexOfCountryName = _cursor.getColumnIndexOrThrow("countryName");
            final int _cursorIndexOfStateName = _cursor.getColumnIndexOrThrow("stateName");
            final int _cursorIndexOfResumptionTimezoneId = _cursor.getColumnIndexOrThrow("resumptionTimezoneId");
            final int _cursorIndexOfRadiusThreshold = _cursor.getColumnIndexOrThrow("radiusThreshold");
            final int _cursorIndexOfClockOutTime = _cursor.getColumnIndexOrThrow("clockOutTime");
            final OrganizationLocation _result;
            // moveToFirst is false on an empty cursor, which leads to the null return.
            if(_cursor.moveToFirst()) {
                _result = new OrganizationLocation();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.locationId = _cursor.getString(_cursorIndexOfLocationId);
                _result.address = _cursor.getString(_cursorIndexOfAddress);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.orgName = _cursor.getString(_cursorIndexOfOrgName);
                _result.organizationId = _cursor.getString(_cursorIndexOfOrganizationId);
                _result.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                _result.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                _result.setLocationType(_cursor.getString(_cursorIndexOfLocationType));
                _result.setCountryId(_cursor.getString(_cursorIndexOfCountryId));
                _result.setStateId(_cursor.getString(_cursorIndexOfStateId));
                _result.setResumption(_cursor.getLong(_cursorIndexOfResumption));
                _result.setGracePeriodInMinutes(_cursor.getInt(_cursorIndexOfGracePeriodInMinutes));
                _result.userId = _cursor.getString(_cursorIndexOfUserId);
                final boolean _tmpActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfActive);
                _tmpActive = _tmp != 0;
                _result.setActive(_tmpActive);
                _result.setCountryName(_cursor.getString(_cursorIndexOfCountryName));
                _result.setStateName(_cursor.getString(_cursorIndexOfStateName));
                _result.setResumptionTimezoneId(_cursor.getString(_cursorIndexOfResumptionTimezoneId));
                _result.setRadiusThreshold(_cursor.getInt(_cursorIndexOfRadiusThreshold));
                _result.setClockOutTime(_cursor.getLong(_cursorIndexOfClockOutTime));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The query is released right after this single read because, unlike the LiveData
            // queries, nothing runs it again.
            _statement.release();
        }
    }

    @Override
    public LiveData<List<OrganizationLocation>> getOrganizationLocations(String organizationId, String userId) {
        final String _sql = "SELECT * FROM OrganizationLocation WHERE organizationId=? AND userId=?";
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
        return new ComputableLiveData<List<OrganizationLocation>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<OrganizationLocation> compute() {
                // As in fetchAllLocations, the observer is registered on the first compute of this
                // LiveData instance only, and any table change triggers a recompute.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("OrganizationLocation") {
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
                    final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfOrgName = _cursor.getColumnIndexOrThrow("orgName");
                    final int _cursorIndexOfOrganizationId = _cursor.getColumnIndexOrThrow("organizationId");
                    final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
                    final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
                    final int _cursorIndexOfLocationType = _cursor.getColumnIndexOrThrow("locationType");
                    final int _cursorIndexOfCountryId = _cursor.getColumnIndexOrThrow("countryId");
                    final int _cursorIndexOfStateId = _cursor.getColumnIndexOrThrow("stateId");
                    final int _cursorIndexOfResumption = _cursor.getColumnIndexOrThrow("resumption");
                    final int _cursorIndexOfGracePeriodInMinutes = _cursor.getColumnIndexOrThrow("gracePeriodInMinutes");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
                    final int _cursorIndexOfCountryName = _cursor.getColumnIndexOrThrow("countryName");
                    final int _cursorIndexOfStateName = _cursor.getColumnIndexOrThrow("stateName");
                    final int _cursorIndexOfResumptionTimezoneId = _cursor.getColumnIndexOrThrow("resumptionTimezoneId");
                    final int _cursorIndexOfRadiusThreshold = _cursor.getColumnIndexOrThrow("radiusThreshold");
                    final int _cursorIndexOfClockOutTime = _cursor.getColumnIndexOrThrow("clockOutTime");
                    // Empty when the user has no locations in this organization; a null argument
                    // also yields an empty list, because NULL never compares equal.
                    final List<OrganizationLocation> _result = new ArrayList<OrganizationLocation>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final OrganizationLocation _item;
                        _item = new OrganizationLocation();
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.locationId = _cursor.getString(_cursorIndexOfLocationId);
                        _item.address = _cursor.getString(_cursorIndexOfAddress);
                        _item.name = _cursor.getString(_cursorIndexOfName);
                        _item.orgName = _cursor.getString(_cursorIndexOfOrgName);
                        _item.organizationId = _cursor.getString(_cursorIndexOfOrganizationId);
                        _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                        _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                        _item.setLocationType(_cursor.getString(_cursorIndexOfLocationType));
                        _item.setCountryId(_cursor.getString(_cursorIndexOfCountryId));
                        _item.setStateId(_cursor.getString(_cursorIndexOfStateId));
                        _item.setResumption(_cursor.getLong(_cursorIndexOfResumption));
                        _item.setGracePeriodInMinutes(_cursor.getInt(_cursorIndexOfGracePeriodInMinutes));
                        _item.userId = _cursor.getString(_cursorIndexOfUserId);
                        final boolean _tmpActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfActive);
                        _tmpActive = _tmp != 0;
                        _item.setActive(_tmpActive);
                        _item.setCountryName(_cursor.getString(_cursorIndexOfCountryName));
                        _item.setStateName(_cursor.getString(_cursorIndexOfStateName));
                        _item.setResumptionTimezoneId(_cursor.getString(_cursorIndexOfResumptionTimezoneId));
                        _item.setRadiusThreshold(_cursor.getInt(_cursorIndexOfRadiusThreshold));
                        _item.setClockOutTime(_cursor.getLong(_cursorIndexOfClockOutTime));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Frees the two-argument pooled query once this LiveData holder is collected.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public List<String> getUserLocationIds(String userId) {
        final String _sql = "SELECT locationId FROM OrganizationLocation WHERE userId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                // The SELECT names a single column, so index 0 is always locationId; a row whose
                // locationId is NULL adds null to the list.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Both cursor and query are freed in the finally block, so an exception while reading
            // still returns the query to the pool.
            _statement.release();
        }
    }
}
