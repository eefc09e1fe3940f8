/*
 * Downloads a location's attendee list page by page, stores each attendee locally, then reports
 * the outcome by broadcast and in the worker's output data. scheduleAttendeeListWork cancels
 * earlier work with the same tag and queues one run that needs a network and carries the
 * organisation and location ids. doWork starts the first request and then blocks on a one-shot
 * latch. Each stored page leads back to makeInternetCall for the next one, while sendBroadcast
 * records STATE and releases the latch. The fields page, totalCount, loopTime and totalPages are
 * shared between these calls and the Retrofit callbacks.
 */
package com.belsavo.iclocker.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.database.viewmodel.LocationAttendeeViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.pojo.LocationAttendee;
import com.belsavo.iclocker.rest.response.LocationAttendeesResponse;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchAttendeeListWorker extends Worker {
    public static final String TAG = FetchAttendeeListWorker.class.getSimpleName();
    public static final String JOB_TAG = "JOB_TAG";
    private Context mContext;
    /**
     * Page last requested, starting at 1. It is compared with totalPages to decide whether another
     * request is needed.
     */
    private int page = 0;
    private int totalCount = 0;
    private int loopTime = 0;
    private int totalPages = 0;
    /**
     * Counted down only by sendBroadcast, which is what lets doWork return. Any later countDown
     * calls have no further effect.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    /**
     * Holds the most recent page request so onStopped can cancel whichever one is in flight.
     */
    Call<LocationAttendeesResponse> call;

    public static void scheduleAttendeeListWork(String orgId, String locId) {

        // Cancels queued or running work with this tag, so a newer schedule replaces an older one
        // rather than running beside it.
        cancelExistingAttendeeListWork();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The keys "orgId" and "LOCATION_ID" must match the ones read back in makeInternetCall.
        Data data = new Data.Builder().putString("orgId", orgId).putString("LOCATION_ID", locId).build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FetchAttendeeListWorker.class)
                .addTag(TAG)
                .setInputData(data)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance()
                .enqueue(workRequest);
    }

    private static void cancelExistingAttendeeListWork() {
        WorkManager.getInstance().cancelAllWorkByTag(TAG);
    }

    @NonNull
    @Override
    public Result doWork() {
        mContext = getApplicationContext();
        Log.e(TAG, "doWork: oncreate Work");
        // makeInternetCall only enqueues the request and returns. The latch wait below keeps the
        // worker alive until a result is broadcast.
        makeInternetCall();
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
        // SUCCESS is returned once the outcome has gone out through sendBroadcast.
        return Result.SUCCESS;
    }

    private void makeInternetCall() {
        Data data = getInputData();
        String locationId = data.getString("LOCATION_ID");
        String organisationId = data.getString("orgId");

        // First pass: loopTime 0 means page 1 is requested. loopTime and totalPages are set
        // inside the response callback, once totalCount is known.
        if(loopTime == 0){
            page = 1;
            fetchLocationAttendees(organisationId, locationId, page);
        }else{
            // Example with totalPages 3: page 1 is fetched first, and this branch then moves page
            // to 2 and then 3. The call after page 3 is stored finds page == totalPages and
            // broadcasts success.
            if(page == totalPages){
                sendBroadcast(true);
            }else {
                // Requests the next page up to totalPages. Each non-empty response calls
                // back into makeInternetCall through parseLocationAttendeesData.
                if (page <= (totalPages-1)) {
                    page = page + 1;
                    fetchLocationAttendees(organisationId, locationId, page);
                }
            }
        }
    }

    @Override
    public void onStopped(boolean cancelled) {
        super.onStopped(cancelled);
        // A cancelled Retrofit call reports to onFailure, which broadcasts failure instead of
        // storing more pages.
        if(call != null)
            call.cancel();
    }

    private void fetchLocationAttendees(String organisationId, final String locationId, int pageNumber){

        // The ids are saved again on every page request, before the call is made.
        AccountUtils.saveInfo(mContext, "LOCATION_ID", locationId);
        AccountUtils.saveInfo(mContext, "orgId", organisationId);

        HttpClientBuilder httpClientBuilder = new HttpClientBuilder(true);
        BioCloudClient apiService = httpClientBuilder.createService(BioCloudClient.class);

        // Page size 10 must agree with the divisor passed to Utilities.loopCount below, or the
        // page count would not match the pages the server returns.
        int pageList = 10;
        call = apiService.getAttendeesInLocation(organisationId, locationId, pageList, pageNumber);
        call.enqueue(new Callback<LocationAttendeesResponse>() {
            @Override
            public void onResponse(@NonNull Call<LocationAttendeesResponse> call, @NonNull Response<LocationAttendeesResponse> response) {
                LocationAttendeesResponse locationAttendeesResponse = response.body();
                // A null body or a non-zero code broadcasts failure.
                if(locationAttendeesResponse != null){
                    if(locationAttendeesResponse.getCode() == 0){
                        // Database Operations
                        totalCount = locationAttendeesResponse.getTotal();
                        // totalPages is recomputed from the server's total on every page, so a
                        // total that changes mid-download changes where paging stops.
                        loopTime =  Utilities.loopCount(totalCount, 10);
                        totalPages = loopTime;
                        List<LocationAttendee> locationAttendees = locationAttendeesResponse.getAttendees();
                        // The next page is requested from inside parseLocationAttendeesData, not
                        // here.
                        parseLocationAttendeesData(locationAttendees, locationId);
                    }else{
                        sendBroadcast(false);
                    }
                }else{
                    sendBroadcast(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<LocationAttendeesResponse> call, @NonNull Throwable t) {
                // Network errors and cancellations are logged, then end the run with a failure
                // broadcast.
                Crashlytics.logException(t);
                sendBroadcast(false);
            }
        });

    }

    private void parseLocationAttendeesData(List<LocationAttendee> locationAttendeeList, String locationId){

        LocationAttendeeViewModel viewModel = new LocationAttendeeViewModel(MainApplication.getInstance());
        // A null or empty page ends the download as a success, even on page 1, so a location with
        // no attendees still reports STATE true.
        if(locationAttendeeList != null && locationAttendeeList.size()>0) {
            for (LocationAttendee la : locationAttendeeList) {
                // Null entries are skipped. Each remaining one is converted with the location id
                // attached, then inserted.
                if (la != null) {
                    Attendee attendee = Attendee.makeLocationAttendeeModel(la, locationId);
                    // The completion callback is empty, so the next page is requested without
                    // waiting for these inserts to finish.
                    viewModel.insertAttendees(attendee, aVoid -> {
                    });
                }
            }

            makeInternetCall();

        }else{
            sendBroadcast(true);
        }
    }

    private void sendBroadcast(boolean value){

        // STATE goes into both the output data and the broadcast, so callers can read the result
        // from the work's output or from a receiver.
        Data returnData = new Data.Builder().putBoolean("STATE", value).build();
        setOutputData(returnData);
        Intent intent = new Intent("com.belsavo.iclocker.attendee_list.loaded");
        intent.putExtra("STATE", value);
        mContext.sendBroadcast(intent);
        done.countDown();
    }
}
