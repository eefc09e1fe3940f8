/*
 * Wraps the offline-auth and attendee DAOs of the shared BioCloudDatabase so that callers do not
 * run those queries on the main thread. Each public method except fetchAllOfflineTag builds a
 * one-shot AsyncTask that holds the database and its arguments and runs one DAO call in
 * doInBackground. Where a listener is given, the task hands the result back from onPostExecute on
 * the main thread. fetchAllOfflineTag instead returns the DAO's LiveData, which the caller
 * observes. The two delete methods take no listener, so callers get no signal when the delete has
 * run.
 */
package com.belsavo.iclocker.database.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.belsavo.iclocker.database.BioCloudDatabase;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.database.model.OfflineAuth;
import com.belsavo.iclocker.interfaces.FetchOfflineAuthListener;
import com.belsavo.iclocker.interfaces.SingleAttendeeListener;
import com.belsavo.iclocker.interfaces.SingleOfflineAuthListener;

import java.util.List;

public class OfflineAuthViewModel {

    /**
     * Obtained once in the constructor and passed into every task, because the nested tasks are
     * static and cannot read this field themselves.
     */
    private BioCloudDatabase bioCloudDatabase;

    public OfflineAuthViewModel(@NonNull Application application) {
        bioCloudDatabase = BioCloudDatabase.getDatabase(application);
    }

    /**
     * No task is started here; the returned LiveData delivers rows to whoever observes it, so this
     * call itself never waits on the query.
     */
    public LiveData<List<OfflineAuth>> fetchAllOfflineTag() {
        return bioCloudDatabase.offlineAuthDao().getSavedAuthValues();
    }

    /**
     * The insert runs on a worker thread, then the listener gets the same object that was passed
     * in, not a record read back from the database.
     */
    public void insertOfflineAuthJob(OfflineAuth offlineAuth, SingleOfflineAuthListener singleOfflineAuthListener) {
        new InsertSingleOfflineAuth(bioCloudDatabase, offlineAuth, singleOfflineAuthListener).execute();
    }

    /**
     * Unlike fetchAllOfflineTag, this reads the list once through getSavedAuthValuesList and hands
     * it to the listener; later changes are not pushed.
     */
    public void fetchOfflineAuthJob(FetchOfflineAuthListener offlineAuthListener) {
        new FetchAllOfflineAuthJobs(bioCloudDatabase, offlineAuthListener).execute();
    }

    public void fetchSingleOfflineAuthJob(String jobTag, SingleOfflineAuthListener singleOfflineAuthListener) {
        new FetchSingleOfflineAuthJobs(bioCloudDatabase, singleOfflineAuthListener, jobTag).execute();
    }

    /**
     * This writes through locationAttendeeDao rather than the offline-auth DAO; the listener
     * receives the attendee that was passed in once the update call has returned.
     */
    public void updateSingleLocationAttendeeModel(Attendee attendeeModel, SingleAttendeeListener singleAttendeeListener) {
        new UpdateSingleLocationAttendeeModel(bioCloudDatabase, attendeeModel, singleAttendeeListener).execute();
    }

    /**
     * Two overloads delete by tag or by object and route to different DAO methods; neither reports
     * completion.
     */
    public void deleteSingleOfflineAuthJob(String jobTag) {
        new DeleteSingleOfflineAuthJob(bioCloudDatabase, jobTag).execute();
    }

    public void deleteSingleOfflineAuthJob(OfflineAuth offlineAuth) {
        new DeleteSingleOfflineAuthObject(bioCloudDatabase, offlineAuth).execute();
    }

    /**
     * Static, so the task keeps no reference to the view model; it keeps the record so
     * onPostExecute can hand it back after the insert.
     */
    public static class InsertSingleOfflineAuth extends AsyncTask<Void, Void, Void> {

        BioCloudDatabase bioCloudDatabase;
        OfflineAuth offlineAuth;

        /**
         * Holds the offline-auth listener; it must not be null, because onPostExecute calls it
         * without a check.
         */
        SingleOfflineAuthListener singleLocationListener;

        InsertSingleOfflineAuth(BioCloudDatabase bioCloudDatabase, OfflineAuth offlineAuth,
                                SingleOfflineAuthListener singleLocationListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.offlineAuth = offlineAuth;
            this.singleLocationListener = singleLocationListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.offlineAuthDao().insertOfflineAuthObject(offlineAuth);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread only after doInBackground has returned, so the listener is
            // told after the insert call has completed.
            singleLocationListener.onCompleteSingleAuthTask(offlineAuth);
        }
    }


    private static class DeleteSingleOfflineAuthJob extends AsyncTask<Void, Void, Void> {
        BioCloudDatabase bioCloudDatabase;
        String jobTag;

        public DeleteSingleOfflineAuthJob(BioCloudDatabase bioCloudDatabase, String jobTag) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.jobTag = jobTag;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The tag string goes straight to the DAO; which rows it matches is decided by that
            // DAO query.
            bioCloudDatabase.offlineAuthDao().deleteSingleOfflineAuthRecord(jobTag);
            return null;
        }
    }

    private static class DeleteSingleOfflineAuthObject extends AsyncTask<Void, Void, Void> {
        BioCloudDatabase bioCloudDatabase;
        /**
         * Holds a whole OfflineAuth object, which is passed as is to deleteOfflineAuthRecord.
         */
        OfflineAuth jobTag;

        public DeleteSingleOfflineAuthObject(BioCloudDatabase bioCloudDatabase, OfflineAuth jobTag) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.jobTag = jobTag;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.offlineAuthDao().deleteOfflineAuthRecord(jobTag);
            return null;
        }
    }


    private static class FetchAllOfflineAuthJobs extends AsyncTask<Void, Void, List<OfflineAuth>> {
        BioCloudDatabase bioCloudDatabase;
        FetchOfflineAuthListener offlineAuthListener;

        public FetchAllOfflineAuthJobs(BioCloudDatabase bioCloudDatabase, FetchOfflineAuthListener offlineAuthListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.offlineAuthListener = offlineAuthListener;
        }

        @Override
        protected List<OfflineAuth> doInBackground(Void... voids) {
            // Returns a plain List read once, not the LiveData that fetchAllOfflineTag uses.
            return bioCloudDatabase.offlineAuthDao().getSavedAuthValuesList();
        }

        @Override
        protected void onPostExecute(List<OfflineAuth> offlineAuths) {
            super.onPostExecute(offlineAuths);
            // The list returned by doInBackground arrives here unchanged, on the main thread.
            offlineAuthListener.onCompleteFetchAuthTask(offlineAuths);
        }
    }

    private static class FetchSingleOfflineAuthJobs extends AsyncTask<Void, Void, OfflineAuth> {
        BioCloudDatabase bioCloudDatabase;
        SingleOfflineAuthListener offlineAuthListener;
        String jobTag;

        public FetchSingleOfflineAuthJobs(BioCloudDatabase bioCloudDatabase,
                                          SingleOfflineAuthListener offlineAuthListener, String jobTag) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.offlineAuthListener = offlineAuthListener;
            this.jobTag = jobTag;
        }

        @Override
        protected OfflineAuth doInBackground(Void... voids) {
            // Uses the getSavedAuthValues overload that takes a tag and returns one record;
            // whatever it returns, null included, is forwarded unchanged.
            return bioCloudDatabase.offlineAuthDao().getSavedAuthValues(jobTag);
        }

        @Override
        protected void onPostExecute(OfflineAuth offlineAuth) {
            super.onPostExecute(offlineAuth);
            // Reports through the same onCompleteSingleAuthTask method as the insert task, so a
            // listener shared by both cannot tell them apart by the method called.
            offlineAuthListener.onCompleteSingleAuthTask(offlineAuth);
        }
    }

    private static class UpdateSingleLocationAttendeeModel extends AsyncTask<Void, Void, Void> {
        Attendee attendeeModel;
        BioCloudDatabase bioCloudDatabase;
        SingleAttendeeListener singleLocationAttendeeModelListener;

        public UpdateSingleLocationAttendeeModel(BioCloudDatabase bioCloudDatabase, Attendee attendeeModel,
                                                 SingleAttendeeListener singleLocationAttendeeModelListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.attendeeModel = attendeeModel;
            this.singleLocationAttendeeModelListener = singleLocationAttendeeModelListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.locationAttendeeDao().updateRecord(attendeeModel);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onSingleAttendeeFetched receives the attendee as it was passed in, after the update,
            // not a fresh read from the database.
            singleLocationAttendeeModelListener.onSingleAttendeeFetched(attendeeModel);
        }
    }
}
