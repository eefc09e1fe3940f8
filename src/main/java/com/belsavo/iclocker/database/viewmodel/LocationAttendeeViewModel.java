/*
 * Gives access to the location attendee table of the shared database, as a plain class rather than
 * a ViewModel, with the database fetched from the Application in its constructor. List, search and
 * by-email reads return the DAO's LiveData for callers to observe. Every other operation runs as
 * an AsyncTask: the DAO call happens in doInBackground, and most tasks then call a caller's
 * listener from onPostExecute on the main thread. Several reuse
 * SingleAttendeeListener.onSingleAttendeeFetched as a done signal, passing the saved object, a
 * re-read row or null depending on the operation.
 */
package com.belsavo.iclocker.database.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.belsavo.iclocker.database.BioCloudDatabase;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.interfaces.FetchLocalAttendeesListener;
import com.belsavo.iclocker.interfaces.SingleAttendeeListener;

import java.util.List;

public class LocationAttendeeViewModel {

    private BioCloudDatabase bioCloudDatabase;

    /**
     * Nothing here is tied to a lifecycle; the object holds only the database handle, so it can be
     * created wherever an Application is at hand.
     */
    public LocationAttendeeViewModel(@NonNull Application application){
       bioCloudDatabase = BioCloudDatabase.getDatabase(application);
    }

    public LiveData<List<Attendee>> fetchAllAttendees(String locationId){
        return bioCloudDatabase.locationAttendeeDao().getLocationAttendees(locationId);
    }

    /**
     * The query string goes to the DAO exactly as given, with nothing trimmed or added here.
     */
    public LiveData<List<Attendee>> searchAttendees(String locationId, String query){
        return bioCloudDatabase.locationAttendeeDao().searchLocationAttendees(locationId, query);
    }

    /**
     * The listener later receives the same Attendee instance that was passed in, not a row read
     * back from the table.
     */
    public void insertAttendees(Attendee attendeeModel, SingleAttendeeListener listener){
        new LocationAttendeeViewModel.InsertSingleLocationAttendeeModel(bioCloudDatabase, attendeeModel, listener).execute();
    }

    /**
     * The attendeeId argument ends up in the task's email field and is the key passed to
     * getSingleAttendee.
     */
    public void fetchAttendee(String attendeeId, SingleAttendeeListener listener){
        new LocationAttendeeViewModel.FetchSingleAttendeeModel(bioCloudDatabase, attendeeId, listener).execute();
    }

    /**
     * The single id argument is handed to FetchAttendeeModelList as its locationId, which
     * getLocationAttendeeList takes as its key.
     */
    public void fetchAttendeeList(String attendeeId, FetchLocalAttendeesListener listener){
        new LocationAttendeeViewModel.FetchAttendeeModelList(bioCloudDatabase, attendeeId, listener).execute();
    }

    /**
     * Parameters arrive as (locationId, email) but the DAO is called with (email, locationId), so
     * keep both orders in mind when changing either signature.
     */
    public LiveData<Attendee> fetchSingleAttendee(String locationId, String email){
        return bioCloudDatabase.locationAttendeeDao().getSingleLocationAttendee(email, locationId);
    }

    public void updateSingleLocationAttendeeModel(Attendee attendeeModel, SingleAttendeeListener listener){
        new LocationAttendeeViewModel.UpdateSingleLocationAttendeeModel(bioCloudDatabase, attendeeModel, listener).execute();
    }


    /**
     * After the image is written, the task reads the attendee back by email, so the listener sees
     * the stored row rather than the arguments passed in.
     */
    public void updateSingleLocationAttendeeImage(String email, String image, SingleAttendeeListener listener){
        new LocationAttendeeViewModel.UpdateSingleLocationAttendeeImage(bioCloudDatabase, email, image, listener).execute();
    }

    /**
     * Only queues the delete and takes no listener, so the caller gets no completion signal.
     */
    public void deleteSingleLocationAttendeeModel(Attendee attendeeModel){
        new LocationAttendeeViewModel.DeleteSingleLocationAttendeeModel(bioCloudDatabase, attendeeModel).execute();
    }

    public void deleteLocationAttendeesModel(String locationId, SingleAttendeeListener listener){
        new LocationAttendeeViewModel.DeleteLocationAttendeesModel(bioCloudDatabase, locationId, listener).execute();
    }

    /**
     * Public so other code can name the type, but its constructor is package-private, so only
     * classes in this package can create one.
     */
    public static class InsertSingleLocationAttendeeModel extends AsyncTask<Void, Void, Void> {

        BioCloudDatabase bioCloudDatabase;
        Attendee user;
        SingleAttendeeListener singleLocationListener;

        InsertSingleLocationAttendeeModel(BioCloudDatabase bioCloudDatabase, Attendee user, SingleAttendeeListener singleLocationListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.user = user;
            this.singleLocationListener = singleLocationListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.locationAttendeeDao().insertLocationAttendee(user);
            return null;
        }

        /**
         * Runs on the main thread after the insert returns and signals completion by handing back
         * the input object.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            singleLocationListener.onSingleAttendeeFetched(user);

        }
    }

    public static class FetchSingleAttendeeModel extends AsyncTask<Void, Void, Attendee> {

        BioCloudDatabase bioCloudDatabase;
        String email;
        SingleAttendeeListener singleLocationListener;

        FetchSingleAttendeeModel(BioCloudDatabase bioCloudDatabase,String email, SingleAttendeeListener singleLocationListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.email = email;
            this.singleLocationListener = singleLocationListener;
        }

        /**
         * The lookup runs on the worker thread; its result, whatever the DAO returns, goes to
         * onPostExecute unchanged.
         */
        @Override
        protected Attendee doInBackground(Void... voids) {
            return bioCloudDatabase.locationAttendeeDao().getSingleAttendee(email);
        }

        @Override
        protected void onPostExecute(Attendee attendeeModel) {
            super.onPostExecute(attendeeModel);

            singleLocationListener.onSingleAttendeeFetched(attendeeModel);

        }
    }

    public static class FetchAttendeeModelList extends AsyncTask<Void, Void, List<Attendee>> {

        BioCloudDatabase bioCloudDatabase;
        String locationId;
        FetchLocalAttendeesListener singleLocationListener;

        FetchAttendeeModelList(BioCloudDatabase bioCloudDatabase, String locationId, FetchLocalAttendeesListener singleLocationListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.locationId = locationId;
            this.singleLocationListener = singleLocationListener;
        }

        @Override
        protected List<Attendee> doInBackground(Void... voids) {
            return bioCloudDatabase.locationAttendeeDao().getLocationAttendeeList(locationId);
        }

        /**
         * Runs on the main thread and passes the list from doInBackground to the listener as is.
         */
        @Override
        protected void onPostExecute(List<Attendee> locationAttendeeModelList) {
            super.onPostExecute(locationAttendeeModelList);

            singleLocationListener.onCompleteFetchAttendeeList(locationAttendeeModelList);

        }
    }

    private static class UpdateSingleLocationAttendeeModel extends AsyncTask<Void, Void, Void>{

        BioCloudDatabase bioCloudDatabase;
        SingleAttendeeListener singleLocationAttendeeModelListener;
        Attendee attendeeModel;

        public UpdateSingleLocationAttendeeModel(BioCloudDatabase bioCloudDatabase, Attendee attendeeModel, SingleAttendeeListener singleLocationAttendeeModelListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.attendeeModel = attendeeModel;
            this.singleLocationAttendeeModelListener = singleLocationAttendeeModelListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.locationAttendeeDao().updateRecord(attendeeModel);
            return null;
        }

        /**
         * The listener gets the object that was written, so it reflects the caller's copy whether
         * or not the update matched a row.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            singleLocationAttendeeModelListener.onSingleAttendeeFetched(attendeeModel);

        }

    }

    private static class UpdateSingleLocationAttendeeImage  extends AsyncTask<String, Void, Attendee>{

        BioCloudDatabase bioCloudDatabase;
        SingleAttendeeListener singleLocationAttendeeModelListener;
        String email, image;

        public UpdateSingleLocationAttendeeImage(BioCloudDatabase bioCloudDatabase, String email, String image, SingleAttendeeListener singleLocationAttendeeModelListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.email = email;
            this.image = image;
            this.singleLocationAttendeeModelListener = singleLocationAttendeeModelListener;
        }


        /**
         * The String varargs from execute are not read; email and image come from the fields. The
         * write must come before the read so the returned attendee already carries the new image.
         */
        @Override
        protected Attendee doInBackground(String... strings) {
            bioCloudDatabase.locationAttendeeDao().updateAttendeeImage(image, email, true);
            return bioCloudDatabase.locationAttendeeDao().getSingleAttendee(email);
        }

        @Override
        protected void onPostExecute(Attendee locationModel) {
            super.onPostExecute(locationModel);

            singleLocationAttendeeModelListener.onSingleAttendeeFetched(locationModel);

        }
    }

    /**
     * Unlike the other write tasks in this class, this one takes no listener.
     */
    private static class DeleteSingleLocationAttendeeModel extends AsyncTask<Void, Void, Void>{

        BioCloudDatabase bioCloudDatabase;
        Attendee user;

        public DeleteSingleLocationAttendeeModel(BioCloudDatabase bioCloudDatabase, Attendee user) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.user = user;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.locationAttendeeDao().deleteRecord(user);
            return null;
        }

    }

    private static class DeleteLocationAttendeesModel extends AsyncTask<Void, Void, Void>{

        BioCloudDatabase bioCloudDatabase;
        String locationId;
        SingleAttendeeListener locationListener;

        public DeleteLocationAttendeesModel(BioCloudDatabase bioCloudDatabase, String locationId, SingleAttendeeListener locationListener) {
            this.bioCloudDatabase = bioCloudDatabase;
            this.locationId = locationId;
            this.locationListener = locationListener;
        }

        /**
         * Removes every row keyed by the stored location id in one DAO call.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            bioCloudDatabase.locationAttendeeDao().deleteRecordForLocation(locationId);
            return null;
        }

        /**
         * Passing null is the completion signal for a location-wide delete, so any
         * SingleAttendeeListener used here must accept a null attendee.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            locationListener.onSingleAttendeeFetched(null);

        }
    }


}
