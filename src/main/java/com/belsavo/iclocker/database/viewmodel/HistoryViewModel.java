/*
 * Gives screens access to the history table of the shared database as an AndroidViewModel. The two
 * list reads return the DAO's LiveData directly, while single writes, bulk inserts and deletes are
 * each wrapped in an AsyncTask that makes one DAO call off the main thread. The one-shot reads,
 * fetchSingleHistory and fetchFiveHistories, also run as tasks: the query happens in
 * doInBackground and the result goes to a caller's listener in onPostExecute, which AsyncTask runs
 * on the main thread. The user-wide delete instead reports completion to its listener straight
 * from the worker thread.
 */
package com.belsavo.iclocker.database.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.belsavo.iclocker.database.BioCloudDatabase;
import com.belsavo.iclocker.database.model.History;
import com.belsavo.iclocker.interfaces.DeleteUserObjectListener;
import com.belsavo.iclocker.interfaces.HistoryListListener;
import com.belsavo.iclocker.interfaces.SingleHistoryListener;

import java.util.List;

public class HistoryViewModel extends AndroidViewModel {

    int count = 0;

    private BioCloudDatabase bioCloudDatabase;

    private LiveData<List<History>> historyList;

    public HistoryViewModel(@NonNull Application application) {
        super(application);
        bioCloudDatabase = BioCloudDatabase.getDatabase(application);
    }

    public LiveData<List<History>> fetchAllHistories(String adminEmail){
        return bioCloudDatabase.historyDao().fetchAllHistories(adminEmail);
    }

    /**
     * Unlike fetchFiveHistories, this variant also passes a location id to the DAO and returns a
     * LiveData the caller observes, instead of one result through a listener.
     */
    public LiveData<List<History>> fetchFiveLiveHistories(String adminEmail, String locationId){
        return bioCloudDatabase.historyDao().fetchFiveLiveHistories(adminEmail, locationId);
    }

    /**
     * Only queues the insert; the caller gets no signal when it has been written.
     */
    public void insertSingleHistory(History history){
        new InsertSingleHistory(bioCloudDatabase, history).execute();
    }

    /**
     * All histories go to the DAO in a single insertMultipleHistories call inside one background
     * task.
     */
    public void insertMultipleHistories(List<History> history){
        new InsertMultipleHistory(bioCloudDatabase, history).execute();
    }

    public void updateSingleHistory(History history){
        new UpdateSingleHistory(bioCloudDatabase, history).execute();
    }

    /**
     * The two strings are passed to execute in the order email, from, and FetchSingleHistory reads
     * them back by position, so swapping them here changes the lookup.
     */
    public void fetchSingleHistory(SingleHistoryListener historyListener, String email, String from){
        new FetchSingleHistory(bioCloudDatabase, historyListener).execute(email, from);
    }

    /**
     * Only the email goes to the task, where it becomes strings[0] in FetchFiveHistory.
     */
    public void fetchFiveHistories(String email, HistoryListListener historyListener){
        new FetchFiveHistory(bioCloudDatabase, historyListener).execute(email);
    }

    public void deleteSingleHistory(History history){
        new DeleteSingleHistory(bioCloudDatabase, history).execute();
    }

    /**
     * The adminEmail argument is stored as the task's userEmail and is the sole key for the bulk
     * delete; the listener is then called from the worker thread.
     */
    public void deleteUserHistory(String adminEmail, DeleteUserObjectListener listener){
        new DeleteUserHistory(bioCloudDatabase, listener, adminEmail).execute();
    }

    /**
     * Each task is a static nested class holding the database and its arguments in fields, so it
     * keeps no link to the view model while it waits in the queue.
     */
    private static class InsertSingleHistory extends AsyncTask<Void, Void, Void> {

        BioCloudDatabase bioCloudDatabase;
        History history;

        public InsertSingleHistory(BioCloudDatabase bioCloudDatabase, History history) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.history = history;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.historyDao().insertHistory(history);
            return null;
        }

    }

    private static class InsertMultipleHistory extends AsyncTask<Void, Void, Void> {

        BioCloudDatabase bioCloudDatabase;
        List<History> histories;

        public InsertMultipleHistory(BioCloudDatabase bioCloudDatabase, List<History> histories) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.histories = histories;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.historyDao().insertMultipleHistories(histories);
            return null;
        }

    }

    private static class UpdateSingleHistory extends AsyncTask<Void, Void, Void>{

        BioCloudDatabase bioCloudDatabase;
        History history;

        public UpdateSingleHistory(BioCloudDatabase bioCloudDatabase, History history) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.history = history;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.historyDao().updateRecord(history);
            return null;
        }

    }

    private static class FetchSingleHistory extends AsyncTask<String, Void, History>{

        BioCloudDatabase bioCloudDatabase;
        SingleHistoryListener historyListener;

        public FetchSingleHistory(BioCloudDatabase bioCloudDatabase, SingleHistoryListener historyListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.historyListener = historyListener;
        }

        /**
         * strings[0] is the email and strings[1] the from value as supplied by fetchSingleHistory;
         * a caller that passes fewer than two strings to execute makes strings[1] throw
         * ArrayIndexOutOfBoundsException.
         */
        @Override
        protected History doInBackground(String... strings) {
            return bioCloudDatabase.historyDao().getSingleHistory(strings[0], strings[1]);
        }

        /**
         * AsyncTask calls this on the main thread with whatever doInBackground returned, so the
         * listener can touch views directly; the value is passed on unchecked, null included.
         */
        @Override
        protected void onPostExecute(History history) {
            super.onPostExecute(history);

            historyListener.onSingleHistoryFetched(history);

        }
    }

    private static class FetchFiveHistory extends AsyncTask<String, Void, List<History>>{

        BioCloudDatabase bioCloudDatabase;
        HistoryListListener historyListener;

        public FetchFiveHistory(BioCloudDatabase bioCloudDatabase, HistoryListListener historyListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.historyListener = historyListener;
        }

        /**
         * The query runs on the worker thread with only the email; the list it returns goes to
         * onPostExecute unchanged.
         */
        @Override
        protected List<History> doInBackground(String... strings) {
            return bioCloudDatabase.historyDao().fetchFiveHistories(strings[0]);
        }

        /**
         * Runs on the main thread, so the listener can update views with the list directly.
         */
        @Override
        protected void onPostExecute(List<History> histories) {
            super.onPostExecute(histories);

            historyListener.onHistoryListFetched(histories);

        }
    }

    private static class DeleteSingleHistory extends AsyncTask<Void, Void, Void>{

        BioCloudDatabase bioCloudDatabase;
        History history;

        public DeleteSingleHistory(BioCloudDatabase bioCloudDatabase, History history) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.history = history;
        }

        /**
         * Deletes by the entity object; there is no listener, so callers are not told when the row
         * is gone.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.historyDao().deleteRecord(history);
            return null;
        }

    }

    private static class DeleteUserHistory extends AsyncTask<Void, Void, Void>{

        BioCloudDatabase bioCloudDatabase;
        String userEmail;
        DeleteUserObjectListener listener;

        public DeleteUserHistory(BioCloudDatabase bioCloudDatabase, DeleteUserObjectListener listener, String userEmail) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.userEmail = userEmail;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Delete and callback happen in sequence on the worker thread: the listener fires with
            // the "History" tag and true only after deleteHistoryForUser returns, and is skipped
            // if that call throws.
            bioCloudDatabase.historyDao().deleteHistoryForUser(userEmail);
            listener.onDeleteUserObject("History", true);
            return null;
        }

    }


}
