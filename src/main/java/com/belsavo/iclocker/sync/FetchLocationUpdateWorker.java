/*
 * Downloads the latest data for one organization location in the background and stores it locally.
 * scheduleLocationUpdateWork enqueues a one-shot job that needs a network connection and carries
 * the location ID. doWork starts an asynchronous request, then blocks on a latch until a callback
 * counts it down. A reply with code 0 and a location is converted, tagged with the signed-in
 * user's ID and saved through the view model. The save callback posts an update notice and, when
 * the location is the user's default, schedules a notification for it; the work reports success
 * whatever the outcome.
 */
package com.belsavo.iclocker.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.notifications.NotificationUtils;
import com.belsavo.iclocker.rest.LocationResponse;
import com.belsavo.iclocker.rest.LocationUpdateResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.FirebaseUtils;

import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchLocationUpdateWorker extends Worker {

    /**
     * Tag shared by every request this class enqueues, so cancelAllWorkByTag can find all of them.
     */
    public static final String TAG = "FetchLocationUpdateWorker";
    /**
     * Set in doWork before the request starts, because the save callback reads it; it is null
     * until doWork runs.
     */
    private Context mContext;
    /**
     * Kept so onStopped can cancel an in-flight request when WorkManager stops the job.
     */
    private Call<LocationUpdateResponse> call;
    /**
     * Count of one: the worker thread waits in doWork until either request callback counts it
     * down.
     */
    private final CountDownLatch fetchDone = new CountDownLatch(1);

    /**
     * Cancels every request with this tag, pending or running, then enqueues one that starts only
     * while a network connection is available. The location ID travels in the input data under
     * LOCATION_ID, which doWork reads back.
     */
    public static void scheduleLocationUpdateWork(String location_id) {
        cancelExistingAttendeeListWork();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data data = new Data.Builder().putString("LOCATION_ID", location_id).build();
        OneTimeWorkRequest downloadAttendeeListWorkRequest =
                new OneTimeWorkRequest.Builder(FetchLocationUpdateWorker.class)
                        .addTag(TAG)
                        .setInputData(data)
                        .setConstraints(constraints)
                        .build();
        WorkManager.getInstance().enqueue(downloadAttendeeListWorkRequest);
    }

    private static void cancelExistingAttendeeListWork() {
        WorkManager.getInstance()
                .cancelAllWorkByTag(TAG);
    }

    @Override
    public @NonNull
    Result doWork() {
        mContext = getApplicationContext();
        Log.e(TAG, "doWork: oncreate Work" );
        Data data = getInputData();
        // getString returns null when the key is absent, and that null is passed on to the request
        // unchanged.
        String locationId = data.getString("LOCATION_ID");
        fetchLocationAttendees(locationId);
        try {
            // Blocks the background thread until a callback fires; without the wait, doWork would
            // return before the response is handled.
            fetchDone.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the method then returns
            // success.
            Thread.currentThread().interrupt();
        }

        // Returns once the request has completed or failed. The outcome of the HTTP call never changes
        // the work result.
        return Result.SUCCESS;
    }

    @Override
    public void onStopped(boolean cancelled) {
        super.onStopped(cancelled);
        // Null when the job stops before the request has been created.
        if (call != null)
            call.cancel();
    }

    private void fetchLocationAttendees(String locationId) {

        HttpClientBuilder clientBuilder = new HttpClientBuilder(true);
        BioCloudClient cloudClient = clientBuilder.createService(BioCloudClient.class);

        // The call is stored before enqueue so that a stop arriving during the request can cancel
        // it.
        call = cloudClient.requestLocationUpdate(locationId);
        call.enqueue(new Callback<LocationUpdateResponse>() {
            @Override
            public void onResponse(@NonNull Call<LocationUpdateResponse> call, @NonNull Response<LocationUpdateResponse> response) {
                LocationUpdateResponse updateResponse = response.body();
                // Only a body with code 0 counts as success; a null body, as Retrofit returns for
                // an error status, or any other code leaves local data untouched.
                if (updateResponse != null && updateResponse.getCode() == 0){
                    LocationResponse locationResponse = updateResponse.getLocation();
                    if (locationResponse != null){
                        updateLocation(locationResponse);
                    }
                }
                // Counted down on every response path, so doWork stops waiting whatever the server
                // returned.
                fetchDone.countDown();
            }

            @Override
            public void onFailure(@NonNull Call<LocationUpdateResponse> call, @NonNull Throwable t) {
                // Network errors also release the waiting worker; nothing is retried.
                fetchDone.countDown();
            }
        });
    }

    private void updateLocation(LocationResponse response){
        final OrganizationLocation location = response.toOrganizationLocation();
        // The user ID is attached before saving, so the stored row belongs to the signed-in user
        // and checkIfItsUserLocation can look up that user's default.
        location.setUserId(AccountUtils.getUserId(mContext));
        // The title, body and notifications are produced only inside the save callback, after
        // updateSingleLocation reports completion.
        new OrganizationLocationViewModel(MainApplication.getInstance()).updateSingleLocation(location, () -> {
            Log.e(TAG, "Location " + response.getName() +" is updated successfully" );
            String title = mContext.getString(R.string.location_updated);
            String body = mContext.getString(R.string.location_update_description,location.name);
            checkIfItsUserLocation(location);
            FirebaseUtils.notifyUserForUpdate(mContext,title, body);
        });
    }

    private void checkIfItsUserLocation(OrganizationLocation location) {
        new UserDefaultLocationViewModel(MainApplication.getInstance())
                .fetchSingleUserDefaultLocation(location.getUserId(), defaultLocation -> {
                    // Compares IDs ignoring case, so LOC1 matches loc1; if the user has no default
                    // location, no notification is scheduled.
                    if (defaultLocation != null && location.getLocationId().equalsIgnoreCase(defaultLocation.getLocationId()))
                        NotificationUtils.scheduleNotification(mContext,location);
                });
    }
}
