/*
 * Wraps organizationDao of the shared BioCloudDatabase for organization records.
 * fetchAllOrganizations returns the DAO's LiveData, while insert, update, single fetch and both
 * deletes each run one DAO call inside a one-shot AsyncTask on a worker thread. Each DAO call here
 * is wrapped in a try/catch that sends the exception to Crashlytics and carries on. A failed write
 * is therefore silent to the caller, and a failed fetch shows up only as a null result.
 */
package com.belsavo.iclocker.database.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.database.BioCloudDatabase;
import com.belsavo.iclocker.database.model.Organization;
import com.belsavo.iclocker.interfaces.DeleteUserObjectListener;
import com.belsavo.iclocker.interfaces.SingleOrganizationListener;

import java.util.List;

/**
 * Extends AndroidViewModel like the location view model and holds the same shared database handle.
 */
public class OrganizationViewModel extends AndroidViewModel {

    private BioCloudDatabase bioCloudDatabase;
    private LiveData<List<Organization>> organizationList;

    public OrganizationViewModel(@NonNull Application application) {
        super(application);
        bioCloudDatabase = BioCloudDatabase.getDatabase(application);
    }

    /**
     * Returns null instead of LiveData when the DAO throws IllegalStateException, so callers must
     * check before calling observe; other exception types still propagate.
     */
    public LiveData<List<Organization>> fetchAllOrganizations(String orgId) {
        try {
            return bioCloudDatabase.organizationDao().fetchAllOrganizations(orgId);
        } catch (IllegalStateException ise) {
            Crashlytics.logException(ise);
            return null;
        }
    }

    /**
     * No listener: neither completion nor failure reaches the caller, because the task logs and
     * drops any exception.
     */
    public void insertSingleOrganization(Organization organization) {
        new InsertSingleOrganization(bioCloudDatabase, organization).execute();
    }


    public void updateSingleOrganization(Organization organization) {
        new UpdateSingleOrganization(bioCloudDatabase, organization).execute();
    }

    /**
     * orgId and nameId become strings[0] and strings[1] in the task, in that order.
     */
    public void fetchSingleOrganization(String orgId, String nameId, SingleOrganizationListener organizationListener) {
        new FetchSingleOrganization(bioCloudDatabase, organizationListener).execute(orgId, nameId);
    }

    public void deleteSingleOrganization(Organization organization) {
        new DeleteSingleOrganization(bioCloudDatabase, organization).execute();
    }

    /**
     * The listener fires only when deleteOrganizationForUser returns normally, and it fires from
     * the worker thread.
     */
    public void deleteUserOrganization(String userId, DeleteUserObjectListener listener) {
        new DeleteUserOrganization(bioCloudDatabase, listener, userId).execute();
    }


    private static class InsertSingleOrganization extends AsyncTask<Void, Void, Void> {
        Organization organization;
        BioCloudDatabase bioCloudDatabase;

        public InsertSingleOrganization(BioCloudDatabase bioCloudDatabase, Organization organization) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.organization = organization;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                bioCloudDatabase.organizationDao().insertOrganization(organization);
            } catch (Exception e) {
                // Any exception, not only database ones, is logged and dropped; doInBackground
                // still returns normally.
                Crashlytics.logException(e);
            }
            return null;
        }
    }

    private static class UpdateSingleOrganization extends AsyncTask<Void, Void, Void> {
        BioCloudDatabase bioCloudDatabase;
        Organization organization;

        public UpdateSingleOrganization(BioCloudDatabase bioCloudDatabase, Organization organization) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.organization = organization;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                bioCloudDatabase.organizationDao().updateRecord(organization);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return null;
        }
    }

    private static class FetchSingleOrganization extends AsyncTask<String, Void, Organization> {

        BioCloudDatabase bioCloudDatabase;
        SingleOrganizationListener organizationListener;

        public FetchSingleOrganization(BioCloudDatabase bioCloudDatabase,
                                       SingleOrganizationListener organizationListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.organizationListener = organizationListener;
        }

        @Override
        protected Organization doInBackground(String... strings) {
            try {
                return bioCloudDatabase.organizationDao().getSingleOrganization(strings[0], strings[1]);
            } catch (Exception e) {
                Crashlytics.logException(e);
                // On failure the listener is still called, with null, so
                // onSingleOrganizationFetched must handle a null organization.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Organization organization) {
            super.onPostExecute(organization);
            // Runs on the main thread with whatever doInBackground returned, the fetched
            // organization or null.
            organizationListener.onSingleOrganizationFetched(organization);
        }
    }

    private static class DeleteSingleOrganization extends AsyncTask<Void, Void, Void> {
        BioCloudDatabase bioCloudDatabase;
        Organization organization;

        public DeleteSingleOrganization(BioCloudDatabase bioCloudDatabase, Organization organization) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.organization = organization;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                bioCloudDatabase.organizationDao().deleteRecord(organization);
            } catch (Exception e) {
                // As with insert and update, a failed delete is only logged, and the caller has no
                // callback to learn of it.
                Crashlytics.logException(e);
            }
            return null;
        }
    }

    private static class DeleteUserOrganization extends AsyncTask<Void, Void, Void> {
        BioCloudDatabase bioCloudDatabase;
        DeleteUserObjectListener listener;
        String userId;

        public DeleteUserOrganization(BioCloudDatabase bioCloudDatabase, DeleteUserObjectListener listener,
                                      String userId) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.listener = listener;
            this.userId = userId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                bioCloudDatabase.organizationDao().deleteOrganizationForUser(userId);
                // Inside the try, right after the delete, so an exception from the DAO skips it
                // and the caller hears nothing; when it runs, it is on the worker thread with the
                // fixed label "OrganizationResponse" and true.
                listener.onDeleteUserObject("OrganizationResponse", true);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return null;
        }
    }
}
