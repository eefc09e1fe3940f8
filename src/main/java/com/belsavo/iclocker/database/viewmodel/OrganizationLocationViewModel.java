/*
 * Gives screens access to organization locations stored in BioCloudDatabase through its
 * organizationLocationDao. fetchAllLocations and fetchOrgLocations return the DAO's LiveData for
 * callers to observe. Every other operation starts a one-shot AsyncTask that runs a single DAO
 * call on a worker thread. Inserts, updates and fetches report back from onPostExecute on the main
 * thread, while the two user-delete tasks call their DeleteUserObjectListener from the worker
 * thread right after the DAO call. String arguments reach the fetch tasks as execute() varargs, so
 * their position in that array is the contract between caller and task.
 */
package com.belsavo.iclocker.database.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.belsavo.iclocker.database.BioCloudDatabase;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.interfaces.DeleteUserObjectListener;
import com.belsavo.iclocker.interfaces.LocationIdListListener;
import com.belsavo.iclocker.interfaces.SingleLocationListener;
import com.belsavo.iclocker.interfaces.SingleLocationUpdatedListener;

import java.util.List;

/**
 * Extends AndroidViewModel, so when obtained through the lifecycle ViewModel provider one instance
 * can be kept for its owner across configuration changes.
 */
public class OrganizationLocationViewModel extends AndroidViewModel {

    /**
     * Shared database handle passed into every task, since the static nested tasks cannot read it
     * from the view model.
     */
    private BioCloudDatabase bioCloudDatabase;
    private LiveData<List<OrganizationLocation>> locationList;

    public OrganizationLocationViewModel(@NonNull Application application) {
        super(application);
        bioCloudDatabase = BioCloudDatabase.getDatabase(application);
    }

    /**
     * Returns the DAO's LiveData for orgId without starting a task; rows reach observers, not this
     * call.
     */
    public LiveData<List<OrganizationLocation>> fetchAllLocations(String orgId) {
        return bioCloudDatabase.organizationLocationDao().fetchAllLocations(orgId);
    }


    /**
     * Insert and update both end with onSingleLocationUpdated, which carries no arguments, so the
     * caller must already hold the location it passed.
     */
    public void insertSingleLocation(OrganizationLocation organizationLocation,
                                     SingleLocationUpdatedListener singleLocationUpdatedListener) {
        new InsertSingleLocation(bioCloudDatabase, organizationLocation, singleLocationUpdatedListener).execute();
    }

    public void updateSingleLocation(OrganizationLocation organizationLocation,
                                     SingleLocationUpdatedListener singleLocationUpdatedListener) {
        new UpdateSingleLocation(bioCloudDatabase, organizationLocation, singleLocationUpdatedListener).execute();
    }

    /**
     * orgId goes in as the first execute() argument, which FetchLocationIdList reads as
     * strings[0].
     */
    public void fetchLocationIds(String orgId, LocationIdListListener locationIdListListener) {
        new FetchLocationIdList(bioCloudDatabase, locationIdListListener).execute(orgId);
    }

    /**
     * Order matters: orgId becomes strings[0] and locationId strings[1] in the task, and they are
     * passed to getSingleLocation in that order.
     */
    public void fetchSingleLocation(String orgId, String locationId, SingleLocationListener organizationListener) {
        new FetchSingleLocation(bioCloudDatabase, organizationListener).execute(orgId, locationId);
    }

    /**
     * Removes the user's locations through deleteAllUserLocation; the listener is called from the
     * worker thread, not the main thread.
     */
    public void deleteUserLocation(String userId, String orgId, DeleteUserObjectListener listener) {
        new DeleteUserLocation(bioCloudDatabase, listener, userId).execute();
    }

    /**
     * Narrows the delete to one userId and locationId pair; like deleteUserLocation it reports
     * under the label "Locations".
     */
    public void deleteSingleLocationForUser(String userId, String locationId, DeleteUserObjectListener listener) {
        new DeleteSingleLocationForUser(bioCloudDatabase, listener, userId, locationId).execute();
    }

    /**
     * LiveData query filtered by both orgId and locId, passed in that order.
     */
    public LiveData<List<OrganizationLocation>> fetchOrgLocations(String orgId, String locId) {
        return bioCloudDatabase.organizationLocationDao().getOrganizationLocations(orgId, locId);
    }


    /**
     * Keeps its arguments in fields because it runs after the calling method has returned.
     */
    private static class InsertSingleLocation extends AsyncTask<Void, Void, Void> {
        OrganizationLocation location;
        BioCloudDatabase bioCloudDatabase;
        SingleLocationUpdatedListener updatedListener;

        public InsertSingleLocation(BioCloudDatabase bioCloudDatabase, OrganizationLocation location,
                                    SingleLocationUpdatedListener updatedListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.location = location;
            this.updatedListener = updatedListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.organizationLocationDao().insertLocation(location);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Called on the main thread once insertLocation has returned.
            updatedListener.onSingleLocationUpdated();
        }
    }

    private static class UpdateSingleLocation extends AsyncTask<Void, Void, Void> {
        OrganizationLocation location;
        BioCloudDatabase bioCloudDatabase;
        SingleLocationUpdatedListener updatedListener;

        public UpdateSingleLocation(BioCloudDatabase bioCloudDatabase, OrganizationLocation location,
                                    SingleLocationUpdatedListener updatedListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.location = location;
            this.updatedListener = updatedListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Writes the location's string form to the error log before each update.
            Log.e("UpdateSingleLocation", "doInBackground: location here->" + location);
            bioCloudDatabase.organizationLocationDao().updateRecord(location);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updatedListener.onSingleLocationUpdated();
        }
    }

    /**
     * Takes orgId as an execute() parameter rather than a field; calling execute() with no
     * argument would make strings[0] throw on the worker thread.
     */
    private static class FetchLocationIdList extends AsyncTask<String, Void, List<String>> {

        BioCloudDatabase bioCloudDatabase;
        LocationIdListListener locationIdListListener;

        public FetchLocationIdList(BioCloudDatabase bioCloudDatabase, LocationIdListListener locationIdListListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.locationIdListListener = locationIdListListener;
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            return bioCloudDatabase.organizationLocationDao().getUserLocationIds(strings[0]);
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            // The ID list is delivered as the DAO returned it, on the main thread.
            locationIdListListener.onLocationIdListFetched(strings);
        }
    }

    private static class FetchSingleLocation extends AsyncTask<String, Void, OrganizationLocation> {
        BioCloudDatabase bioCloudDatabase;
        SingleLocationListener organizationListener;

        public FetchSingleLocation(BioCloudDatabase bioCloudDatabase,
                                   SingleLocationListener organizationListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.organizationListener = organizationListener;
        }

        @Override
        protected OrganizationLocation doInBackground(String... strings) {
            // Needs two execute() arguments; with fewer, strings[1] throws
            // ArrayIndexOutOfBoundsException on the worker thread and no result is delivered.
            return bioCloudDatabase.organizationLocationDao().getSingleLocation(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(OrganizationLocation organization) {
            super.onPostExecute(organization);
            organizationListener.onSingleLocationFetched(organization);
        }
    }

    private static class DeleteSingleLocation extends AsyncTask<Void, Void, Void> {
        BioCloudDatabase bioCloudDatabase;
        OrganizationLocation location;

        public DeleteSingleLocation(BioCloudDatabase bioCloudDatabase, OrganizationLocation location) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.location = location;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.organizationLocationDao().deleteRecord(location);
            return null;
        }
    }

    private static class DeleteUserLocation extends AsyncTask<Void, Void, Void> {
        BioCloudDatabase bioCloudDatabase;
        DeleteUserObjectListener listener;
        String userId;
        String orgId;

        public DeleteUserLocation(BioCloudDatabase bioCloudDatabase, DeleteUserObjectListener listener,
                                  String userId) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.userId = userId;
            this.orgId = orgId;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // If deleteAllUserLocation throws, the next line is never reached and the listener
            // hears nothing.
            bioCloudDatabase.organizationLocationDao().deleteAllUserLocation(userId);
            // Called inside doInBackground, so it runs on the worker thread; the flag is always
            // true here, and listener code that touches views must post to the main thread itself.
            listener.onDeleteUserObject("Locations", true);
            return null;
        }
    }

    private static class DeleteSingleLocationForUser extends AsyncTask<Void, Void, Void> {
        BioCloudDatabase bioCloudDatabase;
        DeleteUserObjectListener listener;
        String userId, locationId;

        public DeleteSingleLocationForUser(BioCloudDatabase bioCloudDatabase, DeleteUserObjectListener listener,
                                           String userId, String locationId) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.userId = userId;
            this.listener = listener;
            this.locationId = locationId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.organizationLocationDao().deleteLocationForUserLoc(userId, locationId);
            // Same rule as DeleteUserLocation: the callback runs on the worker thread, and only
            // when the DAO call returns normally.
            listener.onDeleteUserObject("Locations", true);
            return null;
        }
    }
}
