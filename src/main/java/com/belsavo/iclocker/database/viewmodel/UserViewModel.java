package com.belsavo.iclocker.database.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.database.BioCloudDatabase;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.interfaces.SingleUserListener;
import com.belsavo.iclocker.interfaces.SingleUserUpdatedListener;

/**
 * Wraps the user DAO. Each call runs its DAO work off the main thread in an AsyncTask and calls
 * the listener on the main thread in onPostExecute. Database failures are logged to Crashlytics:
 * a failed fetch delivers null, and a failed write still calls its listener.
 */
public class UserViewModel {

    private BioCloudDatabase bioCloudDatabase;

    public UserViewModel(@NonNull Application application) {
        bioCloudDatabase = BioCloudDatabase.getDatabase(application);
    }

    /**
     * The listener receives the user with this userId, or null when there is none.
     */
    public void fetchSingleUser(String userId, SingleUserListener singleUserListener) {
        new FetchSingleUser(bioCloudDatabase, FetchSingleUser.BY_ID, singleUserListener).execute(userId);
    }

    public void fetchSingleUserByEmail(String email, SingleUserListener singleUserListener) {
        new FetchSingleUser(bioCloudDatabase, FetchSingleUser.BY_EMAIL, singleUserListener).execute(email);
    }

    /**
     * md5Password must already be hashed with MD5EncryptHelper, as the stored password is. The
     * listener gets null when the email and password do not match a stored user.
     */
    public void fetchSingleUserOffline(SingleUserListener singleUserListener, String email, String md5Password) {
        new FetchSingleUser(bioCloudDatabase, FetchSingleUser.OFFLINE, singleUserListener).execute(email, md5Password);
    }

    /**
     * Emits the stored user, or null, again after every change to the User table.
     */
    public LiveData<User> fetchSingleUserLive(String userId) {
        return bioCloudDatabase.userDao().getSingleUserLive(userId);
    }

    /**
     * Updates the row with the user's userId; nothing is written when there is no such row.
     */
    public void updateSingleUser(User user, SingleUserUpdatedListener singleUserUpdatedListener) {
        new WriteSingleUser(bioCloudDatabase, user, false, singleUserUpdatedListener).execute();
    }

    /**
     * Inserts the user, replacing any stored row with the same userId or email.
     */
    public void insertUser(User user, SingleUserUpdatedListener singleUserUpdatedListener) {
        new WriteSingleUser(bioCloudDatabase, user, true, singleUserUpdatedListener).execute();
    }

    private static class FetchSingleUser extends AsyncTask<String, Void, User> {
        static final int BY_ID = 0;
        static final int BY_EMAIL = 1;
        static final int OFFLINE = 2;

        BioCloudDatabase bioCloudDatabase;
        int lookup;
        SingleUserListener singleUserListener;

        FetchSingleUser(BioCloudDatabase bioCloudDatabase, int lookup, SingleUserListener singleUserListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.lookup = lookup;
            this.singleUserListener = singleUserListener;
        }

        @Override
        protected User doInBackground(String... strings) {
            try {
                switch (lookup) {
                    case BY_EMAIL:
                        return bioCloudDatabase.userDao().getSingleUserByEmail(strings[0]);
                    case OFFLINE:
                        return bioCloudDatabase.userDao().getSingleUserOffline(strings[0], strings[1]);
                    default:
                        return bioCloudDatabase.userDao().getSingleUser(strings[0]);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            if (singleUserListener != null) {
                singleUserListener.onSingleUserFetched(user);
            }
        }
    }

    private static class WriteSingleUser extends AsyncTask<Void, Void, Void> {
        BioCloudDatabase bioCloudDatabase;
        User user;
        boolean insert;
        SingleUserUpdatedListener singleUserUpdatedListener;

        WriteSingleUser(BioCloudDatabase bioCloudDatabase, User user, boolean insert,
                        SingleUserUpdatedListener singleUserUpdatedListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.user = user;
            this.insert = insert;
            this.singleUserUpdatedListener = singleUserUpdatedListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (insert) {
                    bioCloudDatabase.userDao().insertUser(user);
                } else {
                    bioCloudDatabase.userDao().updateRecord(user);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (singleUserUpdatedListener != null) {
                singleUserUpdatedListener.onSingleUserUpdated();
            }
        }
    }
}
