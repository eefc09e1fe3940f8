/*
 * Wraps the user default location DAO for the rest of the app. A LiveData list of the saved rows
 * is fetched once, in the constructor. Each insert, update, delete or single-row lookup runs on
 * its own AsyncTask, so the database call happens off the calling thread. Each write task catches
 * any Exception and logs it to Crashlytics, so a failed write never reaches the caller. Only the
 * single-row fetch returns data, through a listener invoked after the query finishes. All the
 * tasks share the one database instance obtained from the Application.
 */
package com.belsavo.iclocker.database.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.database.BioCloudDatabase;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.interfaces.SingleDefaultLocationListener;

import java.util.List;

public class UserDefaultLocationViewModel {
    private BioCloudDatabase bioCloudDatabase;
    private LiveData<List<UserDefaultLocation>> userList;

    public UserDefaultLocationViewModel(@NonNull Application application) {
        bioCloudDatabase = BioCloudDatabase.getDatabase(application);
        // If the DAO call throws, the exception is only logged and userList stays null, so
        // fetchAllUsers would then return null.
        try {
            userList = bioCloudDatabase.userDefaultLocationDao().getSavedUsersDefaultLocations();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns the same LiveData captured at construction on every call; no new query is issued
     * here.
     */
    public LiveData<List<UserDefaultLocation>> fetchAllUsers(){
        return userList;
    }

    public void insertUserDefaultLocation(UserDefaultLocation userDefaultLocation){
        // Each call builds a new task, because an AsyncTask instance can be executed only once.
        new InsertSingleUserLocation(bioCloudDatabase, userDefaultLocation).execute();
    }

    public void fetchSingleUserDefaultLocation(String userId, SingleDefaultLocationListener singleDefaultLocationListener){
        // The userId travels as the task's execute argument rather than through the constructor,
        // and doInBackground reads it back as strings[0].
        new FetchSingleUserLocation(bioCloudDatabase, singleDefaultLocationListener).execute(userId);
    }

    public void updateSingleUser(UserDefaultLocation userDefaultLocation){
        new UpdateSingleUser(bioCloudDatabase, userDefaultLocation).execute();
    }

    /**
     * Lets a caller change a user's selected location and organization by id without building a
     * full entity; the task passes the three strings to the DAO's three-argument updateRecord.
     */
    public void updateSingleUser(String userId, String selectedLocationId, String selectedOrgId){
        new UpdateSingleUserDefaults(bioCloudDatabase, userId, selectedLocationId, selectedOrgId).execute();
    }

    public void deleteSingleUser(UserDefaultLocation userDefaultLocation){
        new DeleteSingleUser(bioCloudDatabase, userDefaultLocation).execute();
    }

    public static class InsertSingleUserLocation extends AsyncTask<Void, Void, Void>{
        BioCloudDatabase bioCloudDatabase;
        UserDefaultLocation user;

        public InsertSingleUserLocation(BioCloudDatabase bioCloudDatabase, UserDefaultLocation user) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.user = user;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                bioCloudDatabase.userDefaultLocationDao().insertUserDefaultLocation(user);
            }catch (Exception e){
                Crashlytics.logException(e);
            }
            return null;
        }
    }

    private static class FetchSingleUserLocation extends AsyncTask<String, Void, UserDefaultLocation>{
        BioCloudDatabase bioCloudDatabase;
        SingleDefaultLocationListener singleUserListener;

        public FetchSingleUserLocation(BioCloudDatabase bioCloudDatabase, SingleDefaultLocationListener singleUserListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.singleUserListener = singleUserListener;
        }

        @Override
        protected UserDefaultLocation doInBackground(String... strings) {
            try {
                return bioCloudDatabase.userDefaultLocationDao().getSingleUserDefaultLocation(strings[0]);
            }catch (IllegalStateException exception){
                Crashlytics.logException(exception);
            }

            // Reached after a caught IllegalStateException, so the listener receives null in that
            // case.
            return null;
        }

        @Override
        protected void onPostExecute(UserDefaultLocation userDefaultLocation) {
            super.onPostExecute(userDefaultLocation);
            // onPostExecute runs on the main thread, so the listener may update UI, and it is
            // invoked even when the result is null.
            singleUserListener.onSingleDefaultLocationFetched(userDefaultLocation);
        }
    }

    private static class UpdateSingleUser extends AsyncTask<Void, Void, Void>{
        BioCloudDatabase bioCloudDatabase;
        UserDefaultLocation userDefaultLocation;

        public UpdateSingleUser(BioCloudDatabase bioCloudDatabase, UserDefaultLocation userDefaultLocation) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.userDefaultLocation = userDefaultLocation;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Hands the whole entity to the DAO's single-argument updateRecord overload,
                // unlike UpdateSingleUserDefaults, which updates by id.
                bioCloudDatabase.userDefaultLocationDao().updateRecord(userDefaultLocation);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return null;
        }
    }

    private static class DeleteSingleUser extends AsyncTask<Void, Void, Void>{
        BioCloudDatabase bioCloudDatabase;
        UserDefaultLocation userDefaultLocation;

        public DeleteSingleUser(BioCloudDatabase bioCloudDatabase, UserDefaultLocation userDefaultLocation) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.userDefaultLocation = userDefaultLocation;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                bioCloudDatabase.userDefaultLocationDao().deleteRecord(userDefaultLocation);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return null;
        }
    }

    private static class UpdateSingleUserDefaults extends AsyncTask<Void, Void, Void>{
        BioCloudDatabase bioCloudDatabase;
        String userId;
        String selectedLocationId;
        String selectedOrgId;

        public UpdateSingleUserDefaults(BioCloudDatabase bioCloudDatabase, String userId, String selectedLocationId, String selectedOrgId) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.userId = userId;
            this.selectedLocationId = selectedLocationId;
            this.selectedOrgId = selectedOrgId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Debug traces are written at error level under the tag USUF.
            Log.e("USUF", "doInBackground: here");
            try {
                bioCloudDatabase.userDefaultLocationDao().updateRecord(userId, selectedLocationId, selectedOrgId);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.e("USUF", "onPostExecute: here "+userId);
            Log.e("USUF", "onPostExecute: locId "+selectedLocationId);
        }
    }
}
