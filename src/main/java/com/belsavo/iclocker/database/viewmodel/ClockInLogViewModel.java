/*
 * Wraps the clock-in log table of the shared database for screens, as an AndroidViewModel that
 * gets the database from the application in its constructor. Reads go straight to the DAO and come
 * back as LiveData. Inserts, updates and deletes are each handed to a small AsyncTask so the
 * database call runs off the main thread. The public methods return as soon as a task is queued,
 * so a caller cannot assume a write has landed when the call returns. Of the public methods, only
 * deleteUserClockInLog reports back, through a listener.
 */
package com.belsavo.iclocker.database.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.belsavo.iclocker.database.BioCloudDatabase;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.interfaces.DeleteUserObjectListener;
import com.belsavo.iclocker.interfaces.SingleClockInLogListener;

import java.util.List;

public class ClockInLogViewModel extends AndroidViewModel {

    int count = 0;

    private BioCloudDatabase bioCloudDatabase;

    private LiveData<List<ClockInLog>> clockInLogList;

    /**
     * The database handle is obtained from the Application passed in, so the view model keeps no
     * activity context.
     */
    public ClockInLogViewModel(@NonNull Application application) {
        super(application);
        bioCloudDatabase = BioCloudDatabase.getDatabase(application);
    }

    /**
     * No task is used here: the DAO hands back a LiveData and the caller observes it for the logs
     * tied to the given admin email.
     */
    public LiveData<List<ClockInLog>> fetchAllLogs(String adminEmail){
        return bioCloudDatabase.clockInLogDao().fetchAllClockInLogs(adminEmail);
    }

    /**
     * The insert runs later on the AsyncTask worker, and nothing is sent back to the caller,
     * neither on success nor on failure.
     */
    public void insertSingleClockInLog(ClockInLog clockInLog){
        new InsertSingleClockInLog(bioCloudDatabase, clockInLog).execute();
    }

    /**
     * The whole list goes to the DAO in one call inside a single background task, rather than one
     * task per log.
     */
    public void insertMultipleHistories(List<ClockInLog> clockInLogs){
        new InsertMultipleClockInLog(bioCloudDatabase, clockInLogs).execute();
    }

    /**
     * Like the insert, this only queues the work; the DAO's updateRecord decides which stored row
     * the object matches.
     */
    public void updateSingleClockInLog(ClockInLog clockInLog){
        new UpdateSingleClockInLog(bioCloudDatabase, clockInLog).execute();
    }

    /**
     * The email and from values reach the DAO in that order; like fetchAllLogs this returns a
     * LiveData instead of running a task.
     */
    public LiveData<ClockInLog> fetchSingleClockInLog(String email, String from){
        return bioCloudDatabase.clockInLogDao().getSingleClockInLog(email, from);
    }

    public void deleteSingleClockInLog(ClockInLog clockInLog){
        new DeleteSingleClockInLog(bioCloudDatabase, clockInLog).execute();
    }

    /**
     * The adminEmail argument becomes the task's userEmail and is the only key for the bulk
     * delete; the listener is invoked from the worker thread, not the main thread.
     */
    public void deleteUserClockInLog(String adminEmail, DeleteUserObjectListener deleteUserObjectListener){
        new DeleteUserClockInLog(bioCloudDatabase, deleteUserObjectListener, adminEmail).execute();
    }

    /**
     * Each task class is static and keeps the database reference and its arguments in its own
     * fields, so a queued task holds no reference to the view model.
     */
    private static class InsertSingleClockInLog extends AsyncTask<Void, Void, Void> {

        BioCloudDatabase bioCloudDatabase;
        ClockInLog clockInLog;

        public InsertSingleClockInLog(BioCloudDatabase bioCloudDatabase, ClockInLog clockInLog) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.clockInLog = clockInLog;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.clockInLogDao().insertClockInLog(clockInLog);
            return null;
        }

    }

    private static class InsertMultipleClockInLog extends AsyncTask<Void, Void, Void> {

        BioCloudDatabase bioCloudDatabase;
        List<ClockInLog> clockInLogs;

        public InsertMultipleClockInLog(BioCloudDatabase bioCloudDatabase, List<ClockInLog> clockInLogs) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.clockInLogs = clockInLogs;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.clockInLogDao().insertMultipleClockInLogs(clockInLogs);
            return null;
        }

    }

    private static class UpdateSingleClockInLog extends AsyncTask<Void, Void, Void>{

        BioCloudDatabase bioCloudDatabase;
        ClockInLog clockInLog;

        public UpdateSingleClockInLog(BioCloudDatabase bioCloudDatabase, ClockInLog clockInLog) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.clockInLog = clockInLog;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.clockInLogDao().updateRecord(clockInLog);
            return null;
        }

    }

    private static class FetchSingleClockInLog extends AsyncTask<String, Void, ClockInLog>{

        BioCloudDatabase bioCloudDatabase;
        SingleClockInLogListener clockInLogListener;

        public FetchSingleClockInLog(BioCloudDatabase bioCloudDatabase, SingleClockInLogListener clockInLogListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.clockInLogListener = clockInLogListener;
        }

        @Override
        protected ClockInLog doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(ClockInLog clockInLog) {
            super.onPostExecute(clockInLog);

            clockInLogListener.onSingleLogFetched(clockInLog);
        }
    }

    /**
     * Takes the entity object itself, so the DAO's deleteRecord decides which row it matches; no
     * completion is reported.
     */
    private static class DeleteSingleClockInLog extends AsyncTask<Void, Void, Void>{

        BioCloudDatabase bioCloudDatabase;
        ClockInLog clockInLog;

        public DeleteSingleClockInLog(BioCloudDatabase bioCloudDatabase, ClockInLog clockInLog) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.clockInLog = clockInLog;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.clockInLogDao().deleteRecord(clockInLog);
            return null;
        }

    }

    private static class DeleteUserClockInLog extends AsyncTask<Void, Void, Void>{

        BioCloudDatabase bioCloudDatabase;
        String userEmail;
        DeleteUserObjectListener listener;

        public DeleteUserClockInLog(BioCloudDatabase bioCloudDatabase, DeleteUserObjectListener listener, String userEmail) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.userEmail = userEmail;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The listener runs right after this DAO call returns, still inside doInBackground, so
            // it is on the background thread and gets the "ClockInLog" tag with true; if the
            // delete throws, the listener is never reached.
            bioCloudDatabase.clockInLogDao().deleteClockInLogForUser(userEmail);
            listener.onDeleteUserObject("ClockInLog", true);
            return null;
        }

    }

}
